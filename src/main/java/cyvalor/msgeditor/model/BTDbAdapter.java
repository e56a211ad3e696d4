/*
 * Opens the app's SQLite database, which ships prebuilt as the asset lineeditor.db and is copied
 * into the app's database directory the first time a helper is built and the file is absent.
 * BTDbAdapter owns one DatabaseHelper and lazily opens a handle with dbConnet(); other code can
 * take the helper through getHelper() and open its own handles. The copy reads the static context
 * and file fields, so the adapter sets mCtx before building the helper. A version bump replaces
 * the whole file with a fresh asset copy.
 */
package cyvalor.msgeditor.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BTDbAdapter {

    private static final String TAG = "DbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Static and shared by every adapter, so the most recently constructed adapter's context is
     * the one copyDatabase uses.
     */
    private static Context mCtx;
    private static final String DB_NAME = "lineeditor.db";
    /**
     * Assigned in the helper's constructor and read by onUpgrade and copyDatabase.
     */
    private static File DATABASE_FILE;
    private static final int DB_VERSION = 1;

    public BTDbAdapter(Context ctx) {
        // Must come before the helper is built, since the helper's constructor may call
        // copyDatabase, which reads mCtx.
        mCtx = ctx;
        mDbHelper = new DatabaseHelper(ctx);
    }

    /**
     * Reuses an open handle, and opens a new one when none exists yet or the last one was closed.
     */
    public void dbConnet() {
        if(mDb == null || !mDb.isOpen()) {
            mDb = mDbHelper.getReadableDatabase();
        }
    }

    /**
     * Requires an earlier dbConnet(); before that mDb is null and this throws a
     * NullPointerException.
     */
    public void dbClose() {
        mDb.close();
    }

    public DatabaseHelper getHelper() {
        return mDbHelper;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);

            DATABASE_FILE = context.getDatabasePath(DB_NAME);
            // ship the prebuilt database from assets on first use
            if (! DATABASE_FILE.exists()) {
                copyDatabase();
            }
        }

        /**
         * Empty because the tables come from the copied asset file, not from SQL run here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Replaces the database file with a fresh copy of the asset, so rows written since the
         * last copy are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            boolean result = DATABASE_FILE.delete();
            if (result) {
                copyDatabase();
            }
            onCreate(db);
        }

        private void copyDatabase() {
            InputStream in = null;
            FileOutputStream out = null;

            // IO errors are logged and the partly written file is deleted, so the next open copies
            // again.
            try {
                AssetManager assetManager = mCtx.getResources().getAssets();
                in = assetManager.open(DB_NAME);
                // Creates the databases directory, which may not exist yet on first run, before
                // the file is created.
                DATABASE_FILE.getParentFile().mkdirs();
                DATABASE_FILE.createNewFile();
                out = new FileOutputStream(DATABASE_FILE);
                // Copies in 1 KB chunks and writes only len bytes per read. For example, a
                // 2500-byte asset is written as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                DATABASE_FILE.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
