/*
 * Keeps the context given at construction and the last Toast it made. showToast cancels that Toast
 * before making and showing a new LENGTH_SHORT one.
 */
package net.sourceforge.gallarel.commons;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类，同一实例只保留一个 Toast，新提示替换旧提示
 */
public class ToastUtil {
	private Context mContext;
	private Toast mToast;

	public ToastUtil(Context context) {
		mContext = context;
	}

	public void showToast(String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
