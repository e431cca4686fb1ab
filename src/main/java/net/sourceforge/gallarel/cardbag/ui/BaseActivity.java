/*
 * Gives subclass activities a title-less, portrait-locked window, a ToastUtil bound to the
 * activity, and one shared progress dialog. The showProgress overloads, dismissProgress,
 * setMessage and onStop all work on the single baseProgress field, so only one such dialog is open
 * at a time.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import net.sourceforge.gallarel.commons.ToastUtil;

/**
 * 所有activity的抽象类
 */
public abstract class BaseActivity extends Activity {
	protected ToastUtil mToast = null;
	/**
	 * 进度条等待框
	 */
	private ProgressDialog baseProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed before any subclass reaches setContentView, because Android only accepts
		// requestWindowFeature before the content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
		mToast = new ToastUtil(this);

	}
	
	
	/**
	 * 弹出进度条提示等待
	 * 
	 * @param title 标题
	 * @param message 消息内容
	 */
	protected void showProgress(String title, String message) {
		// A new dialog is built only when none is showing, so a call made while one is up keeps it
		// and ignores the new title and message. This String overload makes the dialog
		// non-cancelable, while the two resource-id overloads let Back cancel it.
		if(baseProgress==null ||baseProgress.isShowing()==false){
			baseProgress = ProgressDialog.show(this, title, message);
			baseProgress.setCancelable(false);
		}
	}
	
	/**
	 * 弹出进度条提示等待
	 * 
	 * @param title 标题
	 * @param message 消息内容
	 */
	protected void showProgress(final String title, final int message)
	{
		if (baseProgress == null || baseProgress.isShowing() == false)
		{
			baseProgress = ProgressDialog.show(this, title,
					getString(message));
			baseProgress.setCancelable(true);
		}
	}
	
	/**
	 * 弹出进度条提示等待
	 * 
	 * @param title 标题
	 * @param message 消息内容
	 */
	protected void showProgress(final int title, final int message)
	{
		if (baseProgress == null || baseProgress.isShowing() == false)
		{
			baseProgress = ProgressDialog.show(this, getString(title),
					getString(message));
			baseProgress.setCancelable(true);
		}
	}
	
	protected void dismissProgress() {
		if (baseProgress != null && baseProgress.isShowing()) {
			baseProgress.dismiss();
		}
	}
	
	protected void setMessage(String msg) {
		baseProgress.setMessage(msg);
	}
	
	@Override 
    protected void onStop() { 
    	super.onStop(); 
    	// Closes the dialog when the activity leaves the screen, so it is not left attached to a
    	// stopped window.
    	if (baseProgress != null && baseProgress.isShowing()) {
    		baseProgress.dismiss();
    	}
	}
}
