/*
 * Relays broadcasts to the Handler given at construction: the intent's integer msg_type extra
 * picks which Handler message is sent, and only the progress update carries a value with it.
 */
package net.sourceforge.gallarel.cardbag.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.sourceforge.gallarel.commons.LogUtil;

public class AddCardReceiver extends BroadcastReceiver {

	private static final String TAG = "AddCardReceiver";
	private Handler mHandler;
	
	/**
	 * The Handler must be non-null, because onReceive calls it without a check.
	 */
	public AddCardReceiver(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing msg_type reads as -1, which falls to the default branch, so the broadcast is
		// dropped.
		int msgType = intent.getIntExtra("msg_type", -1);
		// 将广播中的消息类型转发给Handler
		switch (msgType) {
		// Each listed type is sent on with the same what code and no payload.
		case 3:
			mHandler.sendEmptyMessage(3);
			break;
		case 4:
			mHandler.sendEmptyMessage(4);
			break;
		case 5:
			mHandler.sendEmptyMessage(5);
			break;
		case 6:
			mHandler.sendEmptyMessage(6);
			break;
		case 10:
			mHandler.sendEmptyMessage(10);
			break;
		case 11:
			mHandler.sendEmptyMessage(11);
			break;
		case 14:
			mHandler.sendEmptyMessage(14);
			break;
		case 111:
			Message msg_1 = new Message();
			// Type 111 alone carries data: update_progress is copied into arg1, and it is 0 when
			// absent.
			msg_1.arg1 = intent.getIntExtra("update_progress", 0);
			msg_1.what = 111;
			mHandler.sendMessage(msg_1);
			LogUtil.e(TAG,"AddCardReceiver send progress to AddCardActivity: "+msg_1.arg1);
			break;
		case 112:
			mHandler.sendEmptyMessage(112);
			break;
		case 113:
			mHandler.sendEmptyMessage(113);
			break;
		default:
			break;
		}
	}
	
}
