/*
 * Stores and reads values of several primitive types in one private preferences file named by
 * Constants.SHARED_PREFERENCE_NAME, always passing the value as a string. An int type code from
 * Constants picks the typed accessor on both sides, so a key should be read with the same code it
 * was written with.
 */
package net.sourceforge.gallarel.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认情况下，sharedPreferences存取数据只有4中类型，分别是int，long，boolean，float,以及string
 * 每次都根据数据类型编写set和get方法，代码冗余量大
 * 本工具类把共用代码抽取出来，从而达到重用的目的
 * 传入参数context：上下文环境
 * key：需要存储的关键字
 * value：需要存储的具体数据值
 */
public final class SharedPreferencesTools {
	private static final String TAG = "SharedPreferencesTools";

	/**
	 * 获取实体保存值
	 * 
	 * @param context 上下文环境
	 */
	public static String getPreferenceValue(Context context, String key,
			int type) {
		// Stays empty for an unknown type code. A missing key yields the type's default as text,
		// such as "0" for int or "false" for boolean.
		String result = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		switch (type) {
		case Constants.TYPE_INT:
			result = sharedPreferences.getInt(key, 0) + ""; // 数据类型是int
			break;
		case Constants.TYPE_STRING:
			result = sharedPreferences.getString(key, ""); // 数据类型是String
			break;
		case Constants.TYPE_BOOLEAN:
			result = sharedPreferences.getBoolean(key, false) + ""; // 数据类型是boolean
			break;
		case Constants.TYPE_FLOAT:
			result = sharedPreferences.getFloat(key, 0f) + ""; // 数据类型是float
			break;
		case Constants.TYPE_LONG:
			result = sharedPreferences.getLong(key, 0L) + ""; // 数据类型是Long
			break;
		case Constants.TYPE_FIRSTSTART_BOOLEAN:
			result = sharedPreferences.getBoolean(key, true) + ""; // 数据类型是boolean，默认值是true
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 存储实体值
	 */
	public static void setPreferenceValue(Context context, String key,
			String value, int type) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (type) {
		case Constants.TYPE_INT:
			// Numeric types are parsed from the string, so non-numeric text throws
			// NumberFormatException before anything is committed. Boolean.parseBoolean instead
			// turns any text other than "true", ignoring case, into false.
			editor.putInt(key, Integer.parseInt(value));
			break;
		case Constants.TYPE_STRING:
			editor.putString(key, value);
			break;
		case Constants.TYPE_BOOLEAN:
			editor.putBoolean(key, Boolean.parseBoolean(value));
			break;
		case Constants.TYPE_FLOAT:
			editor.putFloat(key, Float.parseFloat(value));
			break;
		case Constants.TYPE_LONG:
			editor.putLong(key, Long.parseLong(value));
			break;
		case Constants.TYPE_FIRSTSTART_BOOLEAN:
			editor.putBoolean(key, Boolean.parseBoolean(value));
			break;
		default:
			break;
		}
		// commit writes synchronously, and it runs even when an unknown type code left the editor
		// empty.
		editor.commit();
	}


}
