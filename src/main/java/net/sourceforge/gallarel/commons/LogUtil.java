/*
 * Thin static wrappers that pass tag, message and optional throwable straight to android.util.Log
 * at error, debug or info level.
 */
package net.sourceforge.gallarel.commons;

import android.util.Log;

/**
 * 日志工具类，输出到 android.util.Log
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
