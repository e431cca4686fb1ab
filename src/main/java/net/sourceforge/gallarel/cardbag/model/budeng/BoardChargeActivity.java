/*
 * Runs a top-up onto an NFC card for the order, user, amount and card number passed in the intent.
 * The activity builds a BoardChargeHander that calls back into it, and a BoardChargeManager that
 * posts to that handler. Each callback names its step by a type string, and each successful step
 * starts the next: "00", then MODIFY_VALIDATE, then "2703_1" through onPrepare, then "2703", then
 * "2704". Failures end in a dialog that finishes the activity. A failed charge write instead goes
 * to fangba, which offers TryActivity.
 */
package net.sourceforge.gallarel.cardbag.model.budeng;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.lorremex.libs.log.L;
import me.whty.cn.SendService;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.model.budeng.bean.CardInfo;
import net.sourceforge.gallarel.cardbag.ui.biz.BoardChargeManager;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;
import net.sourceforge.gallarel.commons.BizTools;

public class BoardChargeActivity extends NFCActivity implements BoardChargeHander.StepCallbackUi {
	public static final String TAG = "BoardChargeActivity";

	/**
	 * Passed as the unit code to validate, charge and chargeConfirm.
	 */
	public static final String meacheid = "50259690411";
	private Dialog fangbaDialog;// 防拔卡提示
	private BoardChargeManager chargeManager;
	private BoardChargeHander handler;
	/**
	 * Defaults that getData replaces only with non-empty intent values, so the charge and the
	 * recovery activity always use the same order code and user.
	 */
	private String orderCode = "20150727000000000000000000000100";// 补登充值订单号
	private String loginName = "186000000";// 用户名--手机号
	private String cardpan;// 卡号
	/**
	 * Decimal text parsed in doNFCCallBack; it stays "0.00" when the intent gives no amount.
	 */
	private String amount = "0.00";// 金额
	/**
	 * Raw intent order code, possibly null; the steps themselves read orderCode.
	 */
	private String ordercode;
	private Dialog mFailDialog;

	/**
	 * Balance plus amount, set in doNFCCallBack and used in logs and the TryActivity intent; it
	 * stays null until a card is read.
	 */
	private Double successMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nfc_charge_layout);

		// The activity is both the callback and the context, so every handler result arrives in
		// onSuccess, onfail, onPrepare or fangba below.
		handler = new BoardChargeHander(getResources(), this, this);
		chargeManager = new BoardChargeManager(this, handler);

		showNfcDialog();

		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			ordercode = intent.getStringExtra("orderCode");
			String loginname = intent.getStringExtra("loginName");
			// Stored in a static field rather than on this instance.
			LoginActivityConst.username = loginname;
			String orderAmount = intent.getStringExtra("amount");
			String cardpan = intent.getStringExtra("cardpan");

			try {
				// "other" chooses the static type tag MODIFY_VALIDATE and the title. Any value
				// besides 0 or 1 leaves the tag as it already was, and any exception here is
				// ignored.
				int other = intent.getIntExtra("other", 0);
				if (other == 0) {
					BoardChargeManager.MODIFY_VALIDATE = "2603";
					((TextView) findViewById(R.id.leaf_title)).setText("\u8d34\u5361\u535f\u5654");
				} else if (other == 1) {
					BoardChargeManager.MODIFY_VALIDATE = "2605";
					((TextView) findViewById(R.id.leaf_title)).setText("\u4e3a\u4ed6\u4eba\u535f\u5654");
				}
			} catch (Exception e) {
			}

			// Missing extras are only logged; the flow continues with the field defaults, and
			// cardpan stays null.
			if (TextUtils.isEmpty(ordercode) || TextUtils.isEmpty(loginname) || TextUtils.isEmpty(orderAmount)
					|| TextUtils.isEmpty(cardpan)) {
				L.e("补登参数异常 ordernumber,name,amount,cardpan =" + loginname + ordercode + orderAmount + cardpan);
			}
			if (!TextUtils.isEmpty(ordercode)) {
				orderCode = ordercode;
			}
			if (!TextUtils.isEmpty(loginname)) {
				loginName = loginname;
			}
			if (!TextUtils.isEmpty(orderAmount)) {
				amount = orderAmount;
			}
			if (!TextUtils.isEmpty(cardpan)) {
				this.cardpan = cardpan;
			}

		}
	}

	@Override
	public void doNFCCallBack(Parcelable tag) {
		// The card number comes from the intent, not from the card.
		info.cardNumber = cardpan;
		// Room left under the 1000 ceiling, rounded through formatDouble and parsed back. Example:
		// with a balance of 250.50 the room is 749.50. An amount of 800.00 exceeds it and shows
		// the failure dialog; 500.00 starts step "00".
		Double availMoney = 1000 - Double.parseDouble(info.balance);
		/** 剩余可充值金额 */
		String availMoneyDouble = BizTools.formatDouble(availMoney);
		availMoney = Double.parseDouble(availMoneyDouble);
		Double amountMoney = Double.parseDouble(amount);
		successMoney = Double.parseDouble(info.balance) + amountMoney;
		L.i("卡片余额 =" + info.balance + "充值金额 money = " + amountMoney + "充值成功后的金额 " + successMoney + "剩余金额充值  = " + availMoney);
		if (amountMoney.compareTo(availMoney) > 0) {
			mFailDialog = DialogUtils.getNoticeDialog(this, "补登充值失败输入的金额不能超过可充值金额！", "确定", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
			mFailDialog.setCancelable(false);
			mFailDialog.show();

		} else {
			// Binds the card to this tag before step "00", whose result comes back through
			// onSuccess.
			CardManager.init(tag);
			chargeManager.random("00");

		}
	}

	@Override
	public void onPrepare(String prepare, String type) {
		String unit_code = meacheid;
		String imei = "d9d9b34f53b49efbb29cb98b87c4c4a5";
		L.e("圈存准备指令写卡成功  ");
		// Drops the last four characters, the 9000 status the handler requires before calling
		// onPrepare, and charges with the rest.
		chargeManager.charge(unit_code, imei, info, prepare.substring(0, prepare.length() - 4), orderCode, loginName);
	}

	@Override
	public void onfail(String type, String message) {
		// Every type but "2704", which shows its own dialog, ends in the generic failure dialog
		// below.
		if ("00".equals(type)) {
			L.e(AppConst.phoneCardNumTag + "获取随机数失败");
		} else if (BoardChargeManager.MODIFY_VALIDATE.equals(type)) {
			L.e(AppConst.phoneCardNumTag + "改有效期失败");
		} else if ("2703_1".equals(type)) {
			L.e(AppConst.phoneCardNumTag + "圈存准备写卡失败");
		} else if ("2703".equals(type)) {
			L.e(AppConst.phoneCardNumTag + "补登写卡失败" + message);

		} else if ("2704".equals(type)) {
			// This type arrives only after the card write succeeded, so only the upload failure is
			// reported. Logs are sent at once, before the dialog appears.
			setNfcdispather(false);
			L.i("卡号=" + info.cardNumber + "/n订单号 =" + orderCode + "/n卡片余额 =" + info.balance + "/n充值成功后的金额 "
					+ successMoney);
			L.i("======================================END====补登充值成功 ---上送失败======================");
			L.sendLogFiles(this, SendService.class, loginName);
			mFailDialog = DialogUtils.getNoticeDialog(this, message, "确定", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
			mFailDialog.setCancelable(false);
			mFailDialog.show();
			return;
		} else {
			L.e("onfail :" + AppConst.phoneCardNumTag + message);
		}

		// Clicking OK sends the log files and then finishes.
		mFailDialog = DialogUtils.getNoticeDialog(this, "补登充值失败" + message, "确定", null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.sendLogFiles(BoardChargeActivity.this, SendService.class, loginName);
				BoardChargeActivity.this.finish();
			}
		}, null);
		mFailDialog.setCancelable(false);
		mFailDialog.show();

	}

	@Override
	public void onSuccess(String apdu, String result, String type) {
		L.e("type =" + type + "apdu =" + apdu + "result =" + result);

		// Step "00" succeeded, so its result goes to validate together with the card info, order
		// and user.
		if ("00".equals(type)) {
			String unit_code = meacheid;
			String imei = "d9d9b34f53b49efbb29cb98b87c4c4a5";
			info.cardNumber = cardpan;
			chargeManager.validate(unit_code, imei, info, result, orderCode, loginName);
		} else if (BoardChargeManager.MODIFY_VALIDATE.equals(type)) {
			// 修改有效期成功，进行下一步处理
			chargeManager.prepare("2703_1");
		} else if ("2703".equals(type)) {
			// Log files are sent three seconds later on the handler's thread, while the
			// confirmation goes ahead now.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					L.sendLogFiles(BoardChargeActivity.this, SendService.class, loginName);

				}
			}, 3000);
			CardManager.conection();
			String unit_code = meacheid;
			String imei = "d9d9b34f53b49efbb29cb98b87c4c4a5";
			String[] apdus_0005 = "00A40000023F00,00b0850000".split(",");
			Iso7816.Response response_0005 = CardManager.xfWrite(getResources(), apdus_0005);
			String[] apdus_0015 = "00a40000023f01,00b0950000".split(",");
			Iso7816.Response response_0015 = CardManager.xfWrite(getResources(), apdus_0015);
			if (info == null) {
				info = new CardInfo();
			}
			// Each file read is stored in info without its 9000 status. A missing or failed read
			// leaves that field unchanged.
			if (null != response_0005 && response_0005.toString().endsWith("9000")) {
				info.file0005 = response_0005.toString().substring(0, response_0005.toString().length() - 4);
			}
			if (null != response_0015 && response_0015.toString().endsWith("9000")) {
				info.file0015 = response_0015.toString().substring(0, response_0015.toString().length() - 4);
			}

			L.i("上送成功中。。。。");
			// The "1" is passed unchanged to chargeConfirm, whose outcome returns here as type
			// "2704".
			chargeManager.chargeConfirm(unit_code, imei, info, orderCode, "1");

		} else if ("2704".equals(type)) {
			// Final step: logs are sent, and a dialog finishes the activity on OK.
			setNfcdispather(false);
			L.i("卡号=" + info.cardNumber + "订单号 =" + orderCode + "卡片余额 =" + info.balance + "充值成功后的金额 "
					+ successMoney);
			L.i("======================================END====补登充值成功--上送成功======================");
			L.sendLogFiles(this, SendService.class, loginName);
			mFailDialog = DialogUtils.getNoticeDialog(this, "补登充值成功", "确定", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
			mFailDialog.setCancelable(false);
			mFailDialog.show();
		}
	}

	@Override
	public void fangba(String transindex) {
		// The charge write failed or got no response after prepare, so the card's state is
		// uncertain. transindex is the counter the handler incremented.
		setNfcdispather(false);
		ShowDialogToFangba(transindex);
	}

	// 防拔卡提示
	private void ShowDialogToFangba(final String transindex) {
		fangbaDialog = DialogUtils.getNoticeDialog(this,
				"充值可能成功，为了避免您的损失，请进入充值检测流程，否则可能造成麻烦?", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming hands the card info, counter, order, user and expected
						// balance to TryActivity; cancelling only closes.
						Intent intent = new Intent(BoardChargeActivity.this, TryActivity.class);
						intent.putExtra("cardNumber", info.cardNumber);
						intent.putExtra("info", info);
						intent.putExtra("transId", transindex);
						// The order code that the charge used, the intent's or the default.
						intent.putExtra("orderCode", orderCode);
						intent.putExtra("loginName", loginName);
						intent.putExtra("successMoney", successMoney);
						startActivity(intent);
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						fangbaDialog.dismiss();
						finish();
					}
				});

		fangbaDialog.setCancelable(false);
		fangbaDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing dialogs that are still showing keeps them from outliving this activity's
		// window.
		if (null != fangbaDialog && fangbaDialog.isShowing()) {
			fangbaDialog.dismiss();
		}
		if (null != mFailDialog && mFailDialog.isShowing()) {
			mFailDialog.dismiss();
		}
	}

}
