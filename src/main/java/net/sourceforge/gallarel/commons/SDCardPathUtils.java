/*
 * Builds a storage root path from the environment, adds a trailing slash, and prints it to
 * standard output before returning it.
 */
package net.sourceforge.gallarel.commons;

import android.os.Environment;

import java.io.File;

public class SDCardPathUtils {
	
	public static String getSecondCard(){
		/**
		 * 获取第二存储卡路径
		 * 优先取环境变量SECONDARY_STORAGE中的最后一个路径，否则取外部存储目录
		 */
    	String sdcard_path = null;	
    	String paths = System.getenv("SECONDARY_STORAGE");
		if(paths != null){
			// The loop overwrites sdcard_path on each pass, so only the last entry survives;
			// "/a:/b" gives "/b/".
			String[] strs = paths.split(":");
            for (int i = 0; i < strs.length; i++) {
            	sdcard_path = strs[i];
            }			
		} else {
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File sdDir = Environment.getExternalStorageDirectory();
                sdcard_path = sdDir.getAbsolutePath();
            }
	    }
		// The trailing slash lets a file name be appended directly.
		sdcard_path = sdcard_path + "/";
		System.out.println("sdcard_path:" + sdcard_path);
		return sdcard_path;
	}
}
