/*
 * Writes a Bitmap as a JPEG at quality 100 into a capture folder and returns the file path. It
 * returns null when no folder is available or the write fails.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageManager {
	
	public static String saveImage(Context context, Bitmap bmp, String fileName) {
		File file = null;
		File dir = getPublicPictureDirectory(context);
		file = new File(dir, fileName);
		if (dir != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch(Exception e) {
				return null;
			}
		} else {
			return null;
		}
		return file.toString();
	}
	
	/**
	 * Prefers a "DVR Capture" folder under external storage, reusing it if present and otherwise
	 * creating it one level deep. Without external storage it tries a fixed path with mkdirs, then
	 * the app-private "pictures" directory. Any Throwable yields null.
	 */
	private static File getPublicPictureDirectory(Context context) {
		// Get the directory for the user's public pictures directory.
		File dir = null;
		try {
		    File sdcard = android.os.Environment.getExternalStorageDirectory();
		    if (sdcard != null) {
		    	dir = new File(sdcard + "/DVR Capture/");
		    	if(dir.isDirectory()) {
		    		Log.v("DORDATIX", "Captue Already is " + dir );
		    		return dir;		    	
		    	}
		    	if(!dir.mkdir()) {
		    		Log.v("DORDATIX", "Capture path is failed");
		    		return null;
		    	} else {
	        		return dir;
	        	}    
		    } else {
		    	dir = new File("/mnt/sdcard/DVR Capture");
		    	if(dir.mkdirs()) {
		    		return dir;
		    	} else {
		    		return context.getDir("pictures", Context.MODE_PRIVATE);
		    	}
		    }
		}
		catch (Throwable t) {
	    }
	    return null;
	    
	}
}
