/*
 * Opens the app by checking that the launch intent carries a "telephone" extra. If it does, the
 * number is stored as LoginActivityConst.username and NFCActivity opens after SLEEP_TIME
 * milliseconds. The delay runs on a Timer thread, which only posts message 10 to handler, so the
 * activity switch happens on the main thread. Without the extra, message 11 shows a notice whose
 * confirm button or back key ends the process.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.ui.biz.LoginActivityManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.commons.LogUtil;

/**
 * 欢迎界面
 */
public class SplashScreenActivity extends BaseActivity {
	private static final String TAG = "SplashScreenActivity";

	/**
	 * Delay in milliseconds before NFCActivity opens; 2000 means two seconds.
	 */
	private static final int SLEEP_TIME = 2000;
	private Timer timer;
	private TimerTask timerTask;
	private String userName;
	private String password;
	private String isFirstIn;
	
	private LoginActivityManager manager;

	private Dialog noticeDialog;
	
	/**
	 * Runs on the main thread where it was created. It reads only msg.what, so both codes are sent
	 * as empty messages.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case 10:
				startActivity(new Intent(SplashScreenActivity.this, NFCActivity.class));
				finish();
				break;
				
			// 手机号获取失败
			case 11:
				
				noticeDialog = DialogUtils.getNoticeDialog(
						SplashScreenActivity.this, "手机号获取失败!",
						"确定", "", 
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								noticeDialog.dismiss();
								finish();
								System.exit(0);
							}
						}, null);
				
				noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP) {

							LogUtil.e(TAG, " noticeDialog KeyEvent.KEYCODE_BACK");
							noticeDialog.dismiss();

							finish();
							System.exit(0);

						} 
						// Returning false leaves every key, including ones that did not match, to
						// the dialog's default handling.
						return false;
					}
				});
				
				noticeDialog.show();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.e(TAG, "SplashScreenActivity onCreate");
		
		setContentView(R.layout.splash_screen_layout);
		
		manager = new LoginActivityManager(SplashScreenActivity.this, handler);
		
		Intent intent = getIntent();
		String telephone = intent.getStringExtra("telephone");
		
		if(intent == null || telephone == null){
			
			handler.sendEmptyMessage(11);
			
		}else{
			LoginActivityConst.username = telephone ;
			
			startTimerTask();
		}
		
	}

	
	private void startTimerTask(){
		// Both null checks make a second call do nothing while a task is pending, so NFCActivity
		// is not opened twice.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					
					// This runs on the Timer thread, so it only posts to handler and then cancels
					// the timer, letting that thread end.
					handler.sendEmptyMessage(10);
					
					stopTimerTask();
				}
			};
			timer.schedule(timerTask, SLEEP_TIME);
		}
	}
	
	private void stopTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * 屏蔽手机返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			LogUtil.e(TAG, " KeyEvent.KEYCODE_BACK");

			// With no notice showing, the back release returns before reaching super, so the
			// activity never sees it and the splash cannot be left early.
			if (noticeDialog == null || !noticeDialog.isShowing()) {
				return result;
			}

			noticeDialog.dismiss();

			finish();
			System.exit(0);
		}
		// All other keys, and the back key press-down, go through normal dispatch.
		result = super.dispatchKeyEvent(event);
		return result;
	}
}
