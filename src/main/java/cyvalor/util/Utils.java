package cyvalor.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cyvalor.msgeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds static helpers; the private constructor blocks outside instantiation.
 */
public class Utils {
    private static final String TAG = "Util";
    private static final int NUM_CACHES = 1000;

    // Constructor
    private Utils() { }

	// Helper to determine if we are running on Froyo or better. 
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	// Helper to determine if we are running on Gingerbread or better. 
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	// Helper to determine if we are running on Honeycomb or better. 
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// Helper to determine if we are running on Honeycomb_MR1 or better. 
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	// Helper to determine if we are running on JellyBean or better. 
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 
	 * Gets the file directory, using external memory if universal storage is mounted, otherwise using internal storage.
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskFileDir(Context context, String uniqueName) {
        File filesPath = null;

        // Uses external storage when it is mounted or built in. Internal storage is used when
        // external storage is removable and not mounted, or gives no directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !isExternalStorageRemovable()) {
            filesPath = context.getExternalFilesDir(null);
        }
        if (filesPath == null) {
            filesPath = context.getFilesDir();
        }

        // Only builds the path. The directory itself is not created here.
        return new File(filesPath.getPath() + File.separator + uniqueName);
    }

    /**
     * Gets the cache directory, using external memory if universal storage is mounted, otherwise using internal storage.
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDirPath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !isExternalStorageRemovable()) {
            cacheDirPath = context.getExternalCacheDir();
        }
        if (cacheDirPath == null) {
            cacheDirPath = context.getCacheDir();
        }

        return new File(cacheDirPath.getPath() + File.separator + uniqueName);
    }
    
    /**
     * Check if external storage is built-in or removable
     * @return True if external storage is removable (like an SD card), false otherwise.
     */
    @SuppressLint("NewApi")
    public static boolean isExternalStorageRemovable() {
        // Below Gingerbread the platform call is unavailable, so storage is treated as removable,
        // and the choice of directory then rests on the mount state alone.
        if (Utils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static File getOutputMediaFile(String folderName, String extension) {

    	// To be safe, you should check that the SDCard is mounted
    	// using Environment.getExternalStorageState() before doing this.
    	File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
    	
    	// Create the storage directory if it does not exist
    	if (! mediaStorageDir.exists()){
    		if (! mediaStorageDir.mkdirs()){
    			Log.d("KaTalk", "failed to create directory");
    			return null;
    		}
    	}
   
    	// Create a media file name
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	
    	String finalExtension = timeStamp + extension;		
    	File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Capture_"+ finalExtension + ".jpg");

    	return mediaFile;
    }
    
	private void deleteFileCache(String filesDir) {
		while (true) {			
			File dir = new File(filesDir);
			File[] files = dir.listFiles();
			File lastFile = null;
			long timeStamp = 0;
			
			// The loop ends once the directory cannot be listed, holds fewer than NUM_CACHES
			// entries or a file cannot be deleted. Each pass removes the oldest file.
			if (files == null){
				return;
			}
			
			if (files.length < NUM_CACHES){
				return;
			}
			
			for (File file : files) {
				if (lastFile == null || file.lastModified() < timeStamp) {
					timeStamp = file.lastModified();
					lastFile = file;
				}
			}
			
			if (!lastFile.delete()){
				return;
			}
		}
		
	}
  
	/**
	 * 디렉토리 안의 캐시 파일을 지운다.
	 */
	public static void resetFileCache( File filesDir) {
		// listFiles is null when the path is not a directory or cannot be read. Only direct
		// children are removed, and File.delete leaves non-empty subdirectories in place.
		File[] files = filesDir.listFiles();
		if(files == null){
			return;
		}
		for(File file : files){
			file.delete();
		}
	}
	
	/**
	 * 디렉토리를 재귀적으로 제거
	 * @param dir
	 * @return
	 */
    public static boolean deleteDir(File dir) {
        // Children go first because File.delete removes only empty directories. The first failure,
        // or a directory that cannot be listed, stops the walk, leaves the rest in place and
        // returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
 
        // 디렉토리가 비었거나 파일이라면 삭제를 진행합니다.
        return dir.delete();
    }


    /**
     * 파일을 카피한다.
     * @param src
     * @param dst
     */
	public static void fileCopy(File src, File dst) {
		FileInputStream inStream;
		try {
			inStream = new FileInputStream(src);
			FileOutputStream outStream;
			outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();

			try {
				// Copies the whole source from position 0. FileOutputStream has already truncated
				// dst. Errors are only printed, and the method returns normally either way.
				inChannel.transferTo(0, inChannel.size(), outChannel);
				outChannel.close();
				inChannel.close();
				outStream.close();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is flushed or closed here; the
	 * caller owns both.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;

		byte[] bytes = new byte[buffer_size];

		for (;;) {
			int count = is.read(bytes);
			if (count == -1)
				break;

			os.write(bytes, 0, count);
		}
	}
	
	public static void showAlert(Context con, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder( con );

        builder.setTitle( title )
            .setMessage( message )
            .setPositiveButton( R.string.confirm, null )
            ;

        AlertDialog alert = builder.create();
        alert.show();
	}
	
	public static void showNotification(Context context, String message) {
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, message, when);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, context.getString(R.string.app_name));
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);

		Intent notificationIntent = new Intent(context, context.getClass());
		notificationIntent.putExtra("type", "push");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		 
		// Cancel and notify use the fixed id 1, so each call replaces the previous notification.
		// FLAG_AUTO_CANCEL removes it when tapped.
		notificationManager.cancel(1);
		notificationManager.notify(1, notification);
	}
}
