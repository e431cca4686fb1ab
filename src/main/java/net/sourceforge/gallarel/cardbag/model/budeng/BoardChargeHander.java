/*
 * Performs the card writes for the top-up steps on this Handler's thread and turns each message
 * code into a call on StepCallbackUi. Messages carry either a Bundle with apdu, prepare_apdu or
 * type entries, or an error String in obj. Fields persist between messages. Code 5 stores the
 * prepareApdu that code 7 writes, and code 7 sets the counter that code 9 needs before it reports
 * success. The card connection is reopened in 7 and 13. It is closed after 6, 9, 11, 12 and 14,
 * and after a failure in 7.
 */
package net.sourceforge.gallarel.cardbag.model.budeng;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import me.lorremex.libs.log.L;

import net.sourceforge.gallarel.cardbag.ui.biz.BoardChargeManager;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;

public class BoardChargeHander extends Handler {

	public static final String TAG = "BoardChargeHander";
	private Resources res;
	/**
	 * An apdu of exactly this value means the change was already made, so case 5 skips the write
	 * and reports success.
	 */
	public static final String HAD_MODIFY_VALITY = "9000";
	private StepCallbackUi callback;

	/**
	 * Set only by a successful code 7, as the card counter plus one in at least four hex digits;
	 * it is also passed to fangba.
	 */
	private String transIndex;// 充值指令返回交易号
	/**
	 * The last four characters of the charge response, that is its status; null when there is no
	 * response.
	 */
	private String tagMac;

	private Iso7816.Response response;
	private String apdu;
	private String prepareApdu;
	/**
	 * Kept between messages: if prepareApdu is empty, code 7 writes whatever apdus remain from the
	 * previous message.
	 */
	private String[] apdus;
	private Context context;

	/**
	 * Stores neither the tag nor the context; context stays null.
	 */
	public BoardChargeHander(Parcelable tag, Resources res, StepCallbackUi callback) {
		this.res = res;
		this.callback = callback;
	}

	public BoardChargeHander(Resources res, StepCallbackUi callback, Context context) {
		this.res = res;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case 5:
			// 改有效期
			apdu = msg.getData().getString("apdu");
			prepareApdu = msg.getData().getString("prepare_apdu");
			apdus = apdu.split(",");

			if (!HAD_MODIFY_VALITY.equals(apdu)) {
				response = CardManager.xfWrite(res, apdus);
				Log.e(TAG, "response" + response);
			}
			if (HAD_MODIFY_VALITY.equals(apdu)) {
				L.e("有效期已经修改成功过 ");
				callback.onSuccess(HAD_MODIFY_VALITY, HAD_MODIFY_VALITY, BoardChargeManager.MODIFY_VALIDATE);
			} else if (response != null && response.toString().endsWith("9000")) {
				Log.e(TAG, "有效期写卡成功 =" + apdu);
				callback.onSuccess(apdu, response.toString().substring(0, response.toString().length() - 4),
						BoardChargeManager.MODIFY_VALIDATE);
			} else {
				Log.e(TAG, "有效期写卡失败=" + apdu);
				// Concatenating with "" turns a null response into the text "null".
				callback.onfail(BoardChargeManager.MODIFY_VALIDATE, "" + response);
			}
			break;
		case 7:
			// 圈存准备，写卡操作
			CardManager.conection();

			apdu = prepareApdu;
			String type = msg.getData().getString("type");
			if (!TextUtils.isEmpty(apdu)) {
				apdus = apdu.split(",");
			}
			try {
				response = CardManager.xfWrite(res, apdus);
			} catch (Exception e) {
				response = null;
			}
			if (response != null && response.toString().endsWith("9000")) {
				// Example: characters 8 to 12 "00a3" give 163, incremented to 164, written as "a4"
				// and padded to "00a4".
				transIndex = response.toString().substring(8, 12);
				int a = Integer.valueOf(transIndex, 16);
				a++;

				transIndex = Integer.toHexString(a);
				while (transIndex.length() < 4) {
					transIndex = "0" + transIndex;
				}
				L.i("充值后的计数器 =" + a);
				// onPrepare receives the whole response, status included; the activity strips the
				// status.
				callback.onPrepare(response.toString(), type);
			} else {
				CardManager.close();
				callback.onfail(type, "" + response);
			}

			break;
		// Codes 6, 8, 12 and 14 only relay a failure; they differ in where the type comes from and
		// in whether the card is closed.
		case 6:
			String type1 = msg.getData().getString("type");
			String errorMessage1 = (String) msg.obj;
			callback.onfail(type1, errorMessage1);
			CardManager.close();

			break;
		case 8:
			String type8 = msg.getData().getString("type");
			String errorMessage8 = (String) msg.obj;
			callback.onfail(type8, errorMessage8);
			break;
		case 9:
			apdu = msg.getData().getString("apdu");
			apdus = apdu.split(",");
			response = CardManager.xfWrite(res, apdus);
			tagMac = response != null
					? response.toString().substring(response.toString().length() - 4, response.toString().length())
					: null;
			if (response != null && response.toString().endsWith("9000")) {
				L.e("补登充值，写卡成功" + response.toString());

				// Without a counter from code 7, or without a status, a successful write makes no
				// callback at all.
				if (!TextUtils.isEmpty(transIndex) && !TextUtils.isEmpty(tagMac)) {
					callback.onSuccess(apdu, response.toString().substring(0, response.toString().length() - 4), "2703");
				}
			} else {
				// A failed or missing write response is treated as a possibly partial charge and
				// sent to fangba with the counter.
				L.e("补登充值进入防拔流程");
				callback.fangba(transIndex);
			}
			// The card closes only after the callback returns, so onSuccess still runs while the
			// card is connected.
			CardManager.close();
			break;
		case 10:
			String error = (String) msg.obj;
			// Shows the obj text, then reports a fixed failure message under type "2703".
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			callback.onfail("2703", "申请mac2失败");
			break;
		case 11:
			// 上送成功
			CardManager.close();
			// The bundle entry named "error" becomes both the apdu and the result of the "2704"
			// success.
			String ordercode_cthander = msg.getData().getString("error");
			callback.onSuccess(ordercode_cthander, ordercode_cthander, "2704");
			break;
		case 12:
			String error_confirm = (String) msg.obj;
			callback.onfail("2704", error_confirm);
			CardManager.close();
			break;
		case 13:
			// 冲正
			CardManager.conection();
			apdu = msg.getData().getString("apdu");
			// A fixed two-command prefix runs before the bundle's apdus, and the bundle's type is
			// echoed back in the callback.
			apdu = "00a40000023f01,00b0950000," + apdu;
			String type9 = msg.getData().getString("type");
			apdus = apdu.split(",");
			response = CardManager.xfWrite(res, apdus);
			if (response != null && response.toString().endsWith("9000")) {
				callback.onSuccess(apdu, response.toString().substring(0, response.toString().length() - 4), type9);
			} else {
				callback.onfail(type9, "" + response);
			}
			break;
		case 14:
			String type14 = msg.getData().getString("type");
			String errorMessage14 = (String) msg.obj;
			callback.onfail(type14, errorMessage14);
			CardManager.close();
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by BoardChargeActivity; the first three methods receive the step type string
	 * that handleMessage chose.
	 */
	public interface StepCallbackUi {

		public void onPrepare(String apdu, String type);

		public void onSuccess(String apdu, String result, String type);

		public void onfail(String type, String error);

		public void fangba(String index);

	}

}
