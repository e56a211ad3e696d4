/*
 * Stores users in the user table. Saving a user marked as me, by insert or update, first clears
 * is_me on every row, so that user ends up as the one flagged row. Lookups build User objects from
 * a cursor: getUserById returns null on a miss, while getMe falls back to a blank User. Each
 * method opens and closes its own database handle, and MessageDA calls getUserById once for each
 * message it loads.
 */
package cyvalor.msgeditor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDA {
	public static final String KEY_ID = "_id";
	
	private SQLiteOpenHelper sqlHelper;
	
	public UserDA(SQLiteOpenHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
	}
    public List<User> getAllUser() {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        List<User> userList = new ArrayList<User>();
 
        Cursor cursor = db.rawQuery("SELECT * FROM user", null);
 
        // An empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                userList.add(new User(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        db.close();
 
        return userList;
    }
 
    /**
     * Like update, inserting a "me" first clears is_me on other rows. The new row id is written
     * back into the user.
     */
    public long addUser(User user) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        
        if(user.getIsMe())
        	db.execSQL("UPDATE user SET is_me=?", new Object[] { 0 });
 
        ContentValues values = new ContentValues();
        values.put("name", user.getName());
        values.put("image", user.getImage());
        values.put("status", user.getStatus());
        values.put("is_me", user.getIsMe());
        
        long id = db.insert("user", null, values);
 
        user.setId(id); 
        db.close();
        
        return id;
    }
    
    public void delUser(User user) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("user",  KEY_ID + "=?", new String[] { String.valueOf(user.getId()) });
        db.close();
    }
    
    public int update(User user) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        
        // This also clears is_me on the target row, and the update below sets it back from the
        // user. If no row has this _id, no row is left flagged.
        if(user.getIsMe())
        	db.execSQL("UPDATE user SET is_me='0'");
        
        
        ContentValues values = new ContentValues();
        values.put("name", user.getName());
        values.put("image", user.getImage());
        values.put("status", user.getStatus());
        values.put("is_me", user.getIsMe());
 
        // Returns the number of rows changed, which is 0 when no row has this id.
        int result = db.update("user", values, KEY_ID + " = ?", new String[] { String.valueOf(user.getId()) });
        db.close();
        
        return result;
    }
    
    public User getUserById(long id) { 
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM user WHERE _id='" + id + "'", null);
        // Stays null when no row matches, and MessageDA passes that on as a missing sender.
        User user    = null;
        
        if (cursor != null && cursor.moveToFirst()) {
        	user = new User(cursor);
        }
        cursor.close();
        
        db.close();
 
        return user;
    }

    public User getMe() { 
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM user WHERE is_me='1'", null);
        User user = null;
        
        if (cursor != null && cursor.moveToFirst()) {
        	user = new User(cursor);
        }
        cursor.close();

        // When no row has is_me='1', a default-constructed User is returned instead of null, so a
        // null check cannot detect a missing "me".
        if (user == null)
        	user = new User();
        
        db.close();
 
        return user;
    }
}
