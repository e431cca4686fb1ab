/*
 * Builds three custom dialogs from layout resources: a spinning loading dialog that cannot be
 * cancelled, and notice and success dialogs whose buttons appear only when a click listener is
 * given. Every method only creates and configures the Dialog and none calls show(), so the caller
 * must show it and later dismiss it.
 */
package net.sourceforge.gallarel.cardbag.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.sourceforge.gallarel.R;

public final class DialogUtils {
	
	/**
	 * Holds only the dialog from the latest showLoadingDialog call; each call replaces it, so an
	 * earlier dialog still on screen is no longer referenced here.
	 */
	private static Dialog loadingDialog;

	private DialogUtils() {
	}

	/**
	 * 创建不可取消的加载对话框
	 * 
	 * @param context
	 * @param loadingMsg 提示文字的资源ID
	 * @return
	 */
	public static Dialog showLoadingDialog(Context context, int loadingMsg) {
		loadingDialog = new Dialog(context, R.style.loadingDialog);
		loadingDialog.setContentView(R.layout.progress_dialog_layout);
		ImageView loadingImage = (ImageView) loadingDialog.findViewById(R.id.loadingImg);
		loadingImage.setBackgroundResource(R.drawable.loading_bg);
		TextView msgTV = (TextView) loadingDialog.findViewById(R.id.msgTV);
		msgTV.setText(loadingMsg);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
		loadingImage.startAnimation(animation);
		// With cancelable set to false, neither the back key nor an outside touch closes the
		// dialog, so the caller must dismiss it.
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}
	
	/**
	 * 创建提示对话框，监听为null的按钮不显示
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static Dialog getNoticeDialog(Context context, String message,
			String confirmBtnTxt, String cancelBtnTxt,
			View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		Dialog dialog = new Dialog(context, R.style.noticeDialog);
		dialog.setContentView(R.layout.notice_dialog_layout);
		// Outside touches do not close the dialog, but the back key still can, because
		// setCancelable is left at its default.
		dialog.setCanceledOnTouchOutside(false);
		TextView msgTxt = (TextView) dialog.findViewById(R.id.msgText);
		msgTxt.setText(message);
		Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		// A null listener hides the button with GONE and its text argument is ignored; passing
		// null for both leaves only the message.
		if (confirmListener != null) {
			confirmBtn.setText(confirmBtnTxt);
			confirmBtn.setOnClickListener(confirmListener);
		} else {
			confirmBtn.setVisibility(View.GONE);
		}
		if (cancelListener != null) {
			cancelBtn.setText(cancelBtnTxt);
			cancelBtn.setOnClickListener(cancelListener);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}
		return dialog;
	}
	
	/**
	 * 创建成功对话框，监听为null时不显示确认按钮
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static Dialog getSuccessDialog(Context context, String message,
			String confirmBtnTxt, String cancelBtnTxt,
			View.OnClickListener confirmListener) {
		Dialog dialog = new Dialog(context, R.style.noticeDialog);
		dialog.setContentView(R.layout.success_dialog);
		TextView msgTxt = (TextView) dialog.findViewById(R.id.msgText);
		msgTxt.setText(message);
		Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
		// As in getNoticeDialog, a null listener hides the button and confirmBtnTxt is ignored.
		if (confirmListener != null) {
			confirmBtn.setText(confirmBtnTxt);
			confirmBtn.setOnClickListener(confirmListener);
		} else {
			confirmBtn.setVisibility(View.GONE);
		}
		return dialog;
	}

}
