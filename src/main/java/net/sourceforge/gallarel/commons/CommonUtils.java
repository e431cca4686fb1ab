/*
 * Static helpers for an Android app: checking that external storage is mounted, reading the
 * installed version name, writing image bytes into the app's private files from either a Base64
 * string or an InputStream, and turning a byte count into a readable size string. The methods are
 * stateless and independent of each other. The save methods report failure as a false return
 * rather than by throwing.
 */
package net.sourceforge.gallarel.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class CommonUtils {
	private static final String TAG = "CommonUtils";

	/**
	 * This is true only for the MEDIA_MOUNTED state, so storage mounted read-only counts as not
	 * mounted.
	 */
	public static boolean isSDcardMounted() {
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState))
			return true;
		return false;
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pmInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pmInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// If the package lookup throws, a fixed default version string is returned instead of
			// an empty one.
			versionName = "1.0.1";
		}
		return versionName;
	}

	/**
	 * 保存图片
	 * 
	 * @param context
	 * @param imgStr
	 *            图片字符串
	 * @param imgSaveName
	 *            保存的图片名称
	 * @return true 保存成功,false 保存失败
	 */
	public static boolean saveImage(String imgStr, String imgSaveName,
			Context context) {
		boolean is_success = false;
		// A null string returns false without touching any file, and decode or write errors are
		// swallowed, which also gives false.
		if (imgStr != null) {
			try {
				byte[] temp = Base64.decode(imgStr); // base64的decode
				for (int i = 0; i < temp.length; i++) {
					if (temp[i] < 0) {
						temp[i] += 256;
					}
				}
				// 写入图片文件
				FileOutputStream out = context.openFileOutput(imgSaveName,
						context.MODE_PRIVATE);
				out.write(temp);
				out.flush();
				out.close();
				is_success = true;
			} catch (Exception e) {
			}
		}
		return is_success;
	}

	/**
	 * 文件流保存图片
	 * 
	 * @param inputStream
	 *            图片文件流
	 * @param imgSaveName
	 *            保存的图片名称
	 * @return
	 */
	public static boolean saveImage(InputStream inputStream, String imgSaveName,Context context) {
		boolean is_success = false;
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE writes to the app's private files directory and replaces any existing
			// file of the same name.
			out = context.openFileOutput(imgSaveName,context.MODE_PRIVATE);
			byte[] buff = new byte[1024 * 2];
			// The loop copies 2 KB at a time and ends when read returns 0 or -1.
			for (;;) {
				int len = inputStream.read(buff, 0, buff.length);
				if (len > 0) {
					out.write(buff, 0, len);
				} else {
					break;
				}
			}
			out.flush();
			is_success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here, even after a failure, so the caller's InputStream is
			// closed too and must not be reused.
			try {
				if (null != out) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (null != inputStream) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is_success;
	}

	/**
	 * 将文件大小转换成相应可读的字符串
	 * 
	 * @param fileSize
	 * @return
	 */
	public static String getFileSizeString(long fileSize) {
		String fileSizeStr;
		// Thresholds are binary: for example, 1500 bytes gives 1.4648, which is rounded to 146
		// hundredths and returned as "1.46KB". Only the bytes case puts a space before its unit.
		if (fileSize < 1024) {
			fileSizeStr = Long.toString(fileSize);
			fileSizeStr = fileSizeStr + " B";
		} else if (fileSize < 1024 * 1024) {
			float temp = (float) fileSize / (float) 1024;
			temp = (float) Math.round(temp * 100) / 100;
			fileSizeStr = Float.toString(temp) + "KB";
		} else if (fileSize < 1024 * 1024 * 1024) {
			float temp = (float) fileSize / (float) (1024 * 1024);
			temp = (float) Math.round(temp * 100) / 100;
			fileSizeStr = Float.toString(temp) + "MB";
		} else {
			float temp = (float) fileSize / (float) (1024 * 1024 * 1024);
			temp = (float) Math.round(temp * 100) / 100;
			fileSizeStr = Float.toString(temp) + "GB";
		}
		return fileSizeStr;
	}
}
