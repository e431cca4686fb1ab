/*
 * Mirrors every i and e message to android.util.Log under one tag. Once setLogToFileEnable has
 * turned file output on with a non-null folder, the same line is also appended to a per-day file
 * in that folder. sendLogFiles puts that same folder into the service Intent, so the folder must
 * be set before either path does anything useful.
 */
package me.lorremex.libs.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到 android.util.Log，开启后同时追加到日志文件夹中当天的日志文件
 */
public final class L {
	private static final String TAG = "L";
	/** 发送日志的服务从 Intent 中读取的参数 */
	public static final String EXTRA_FOLDER = "folder";
	public static final String EXTRA_USER = "user";

	private static boolean sLogToFile = false;
	private static String sFolder;

	private L() {
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
		write("I", msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
		write("E", msg);
	}

	/**
	 * @param folder 日志文件所在的文件夹
	 */
	public static void setLogToFileEnable(boolean enable, Context context, String folder) {
		// A null folder keeps file output off even when enable is true, because write checks both
		// values.
		sLogToFile = enable;
		sFolder = folder;
	}

	/**
	 * 启动 service 发送日志文件夹中的日志文件
	 */
	public static void sendLogFiles(Context context, Class<?> service, String user) {
		Intent intent = new Intent(context, service);
		intent.putExtra(EXTRA_FOLDER, sFolder);
		intent.putExtra(EXTRA_USER, user);
		context.startService(intent);
	}

	/**
	 * Synchronized on the class, so lines from different threads never interleave within a file.
	 * Each call opens the day's file, appends one line such as "14:03:07.250 E msg" and closes it
	 * again.
	 */
	private static synchronized void write(String level, String msg) {
		if (!sLogToFile || sFolder == null) {
			return;
		}
		// One Date feeds both formats, so a line written at midnight goes to the file of the same
		// day as its timestamp.
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
		File file = new File(sFolder, "log_" + day + ".txt");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write((time + " " + level + " " + msg + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write is only reported to Log, and the message is not retried.
			Log.e(TAG, "write log failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close log failed", e);
				}
			}
		}
	}
}
