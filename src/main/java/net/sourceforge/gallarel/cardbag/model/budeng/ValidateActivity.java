/*
 * Runs the budeng re-registration on a tapped card through ValidateManager and ValidateHander.
 * Each tap builds a new handler and manager and calls validatePrepare with type 2602. The
 * StepCallbackUi methods below then take the steps by type: success_prepare calls budeng,
 * onSuccess for 2602 rereads the card and calls validateConfirm, and onSuccess for 2704 shows the
 * final dialog. onfail shows an error dialog whose button sends the logs and closes the activity.
 */
package net.sourceforge.gallarel.cardbag.model.budeng;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import me.lorremex.libs.log.L;
import me.whty.cn.SendService;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.model.budeng.bean.CardInfo;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.cardbag.ui.biz.ValidateManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;

/**
 * 年审补登
 */
public class ValidateActivity extends NFCActivity implements ValidateHander.StepCallbackUi{
	/**
	 * Set in doNFCCallBack, so the callbacks below need a tap first.
	 */
	private ValidateHander handler;
	private Dialog mFailDialog;
	private ValidateManager validateManager;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_layout);
		showNfcDialog();
	}

	@Override
	public void success_code(String code) {
		
	}
	
	@Override
	public void success_prepare(String random,String type) {
		if ("2602".equals(type)){
			String unit_code = "YOUR_UNIT_CODE";
			String channel_num = "YOUR_CHANNEL_NUM";
			// Strips the four-character status word from random; for example, 1A2B3C4D9000 becomes
			// 1A2B3C4D.
			validateManager.budeng(unit_code, channel_num, info, random.substring(0, random.length()-4));
		}
	}
	
	@Override
	public void onfail(String message) {
		// phoneCardNumTag holds the values from the last card read in parseCardInfo.
		Log.e(TAG, "type :message ="+AppConst.phoneCardNumTag+":"+message);
		mFailDialog = DialogUtils.getNoticeDialog(this, "年审补登失败", "确定", null,
				new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					L.sendLogFiles(ValidateActivity.this, SendService.class, LoginActivityConst.username);
					finish();
				}
			}, null);
		mFailDialog.setCancelable(true);
		mFailDialog.show();
	}

	@Override
	public void onSuccess(String apudXf, String tacMac, String type) {
		if ("2602".equals(type)){
			// Reopens the card connection for the three command lists below.
			CardManager.conection();
			Toast.makeText(this, "补登写卡成功", Toast.LENGTH_LONG).show();
			String unit_code = "YOUR_UNIT_CODE";
			String channel_num = "YOUR_CHANNEL_NUM";
			String apdu = "00a40000023f01,00b0950000,0084000004";
			String[] ass = apdu.split(",");
			Log.e(TAG, "prepare apdus = " + apdu);
			Iso7816.Response reeXf950000 = CardManager.xfWrite(
					getResources(), ass);
			String random = "";
			// Without a 9000 status no random value is kept, and the step ends through onfail
			// before any upload.
			if (reeXf950000 != null && reeXf950000.toString().endsWith("9000")) {
				random = reeXf950000.toString();
			} else {
				onfail("补登获取随机数失败");
				return;
			}

			String apdu0005 = "00A40000023F00,00b0850000";
			String[] ss = apdu0005.split(",");
			Iso7816.Response reeXf0005 = CardManager.xfWrite(
					getResources(), ss);
			
			String apdu0015 = "00a40000023f01,00b0950000";
			String[] aas = apdu0015.split(",");
			Iso7816.Response reeXf0015 = CardManager.xfWrite(
					getResources(), aas);
			
			// A fresh CardInfo replaces the one from the tap, so only the two file fields are set.
			// A read without 9000 leaves its field null, and the upload still goes ahead.
			info = new CardInfo();
			if (reeXf0005 != null && reeXf0005.toString().endsWith("9000")) {
				info.file0005 = reeXf0005.toString().substring(0,
						reeXf0005.toString().length() - 4);
			}
			if (reeXf0015 != null && reeXf0015.toString().endsWith("9000")) {
				info.file0015 = reeXf0015.toString().substring(0,
						reeXf0015.toString().length() - 4);
			}
			Toast.makeText(this, "补登上送中...", Toast.LENGTH_LONG).show();
			// Same status-word stripping as in success_prepare.
			validateManager.validateConfirm(unit_code, channel_num, info, random.substring(0, random.length()-4));
		} else if ("2704".equals(type)){
			mFailDialog = DialogUtils.getNoticeDialog(this, "年审补登成功", "确定", null,
				new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
				}, null);
			mFailDialog.setCancelable(true);
			mFailDialog.show();
		}
	}

	
	@Override
	public void doNFCCallBack(Parcelable parcelable) {
		// A new handler and manager on each tap, so every tap starts its own prepare step.
		handler = new ValidateHander(parcelable, getResources(), this);
		validateManager = new ValidateManager(this,handler);
		CardManager.init(parcelable);
		validateManager.validatePrepare("2602");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
