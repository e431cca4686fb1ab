/*
 * Drives a card top-up flow over HTTPS and checks the amount the user types. Each public request
 * method builds a JSON body whose "tag" field names the operation, then starts an HttpsAsyncTask
 * with the same tag as its operation type and this object as listener. The task reports back
 * through the TLSReqListener callbacks, where onReqSucceeded routes the response by that tag to a
 * matching parse method. Each parse method turns the reply into a Message with a fixed what code
 * and sends it to the Handler given at construction. onReqError sends the failure code for the tag
 * instead. The amount check and the two number formatters run locally and send nothing.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.math.BigDecimal;
import java.security.MessageDigest;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.ui.MyApplication;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;
import net.sourceforge.gallarel.http.HttpsAsyncTask;
import net.sourceforge.gallarel.http.TLSReqListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request passes this instance as its listener, so all replies and errors arrive back in the
 * callbacks below.
 */
public class QcFragmentManager implements TLSReqListener {

	private static final String TAG = "QcFragmentManager";

	private Context mContext;

	private Handler mHandler;

	/**
	 * Shared by every check in valiteMoney. Each failed check replaces it with a new dialog, and
	 * each dialog's button dismisses whatever the field holds when it is clicked.
	 */
	private Dialog noticeDialog;

	/**
	 * The Handler is the only channel for results; every parse method and onReqError posts to it
	 * and never returns a value to the caller.
	 */
	public QcFragmentManager(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	/**
	 * 
	 * @Title: valiteMoney
	 * @Description: 校验充值金额
	 * @param qcMoney
	 * @param sBalance 卡片余额
	 * @param context
	 * @return 是否成功   
	 */
	public boolean valiteMoney(String qcMoney, String sBalance, Context context) {
		// An empty or null amount fails at once, before any trimming, with the "not null" notice.
		// The method returns false after every notice it shows.
		if (qcMoney == null || qcMoney.equals("")) {
			noticeDialog = DialogUtils.getNoticeDialog(
					context,
					context.getResources().getString(R.string.qcmoney_not_null),
					context.getResources().getString(R.string.return_msg),
					null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dismisses through the shared field rather than a local reference, so
							// it closes the dialog that was stored last.
							noticeDialog.dismiss();
						}
					}, null);
			noticeDialog.show();
			return false;
		}

		// Strips leading zeros but keeps the one before a decimal point. For example "007" becomes
		// "7", "00.5" becomes "0.5", and "0" is left alone because the length must exceed one.
		while (qcMoney.startsWith("0") && qcMoney.length() > 1
				&& qcMoney.charAt(1) != '.') {
			qcMoney = qcMoney.substring(1);
		}

		if (qcMoney.contains(".")) {
			// Only runs when there is a decimal point. It trims trailing zeros but keeps one digit
			// after the point: "1.50" becomes "1.5", "2.00" becomes "2.0", and "0.0" stops at
			// once.
			while (qcMoney.endsWith("0") && qcMoney.charAt(qcMoney.length() - 2) != '.') {
				qcMoney = qcMoney.substring(0, qcMoney.length() - 1);
			}
		}

		// Needs digits, optionally followed by groups of a point and one or two digits. "1.234"
		// fails here, but "1.2.3" passes the pattern and is rejected later when parsing throws.
		if (!qcMoney.matches("^[0-9]+(\\.[0-9]{1,2})*$")) {
			noticeDialog = DialogUtils.getNoticeDialog(
					context,
					context.getResources().getString(R.string.right_qc_money),
					context.getResources().getString(R.string.return_msg),
					null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
						}
					}, null);
			noticeDialog.show();
			return false;
		}

		double dmoney = 0;
		try {
			// Parsing is the second gate. A string that passed the pattern but is not a single
			// number ends in the catch below with the same "right amount" notice.
			dmoney = Double.valueOf(qcMoney);
			// The smallest amount accepted is 0.1. For example "0.10" trims to "0.1" and passes,
			// while "0.09" and "0" are refused with the "too little" notice.
			if (dmoney < 0.1) {
				noticeDialog = DialogUtils
						.getNoticeDialog(context, context
								.getResources().getString(R.string.money_too_less), context
								.getResources().getString(R.string.return_msg),
								null, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										noticeDialog.dismiss();
									}
								}, null);
				noticeDialog.show();
				return false;
			}

		} catch (NumberFormatException e) {
			// Reached for strings such as "1.2.3", which the pattern accepts but Double.valueOf
			// cannot parse.
			noticeDialog = DialogUtils.getNoticeDialog(
					context,
					context.getResources().getString(R.string.right_qc_money),
					context.getResources().getString(R.string.return_msg),
					null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
						}
					}, null);
			noticeDialog.show();
			return false;
		}

		// The ceiling is inclusive: "1000.00" trims to "1000.0", parses to 1000 and passes, while
		// 1000.01 is refused.
		if (dmoney > 1000 || dmoney <= 0) {
			noticeDialog = DialogUtils
					.getNoticeDialog(context,
							context.getResources().getString(R.string.money_too_more),
							context.getResources().getString(R.string.return_msg),
							null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									noticeDialog.dismiss();
								}
							}, null);
			noticeDialog.show();
			return false;
		}

		// When the balance is exactly the literal "###.#", the combined-total check is skipped and
		// the method returns true.
		if (!"###.#".equals(sBalance)) {
			try {
				// Only NumberFormatException is caught here, so sBalance has to be non-null when
				// it reaches this line.
				double balanceMoney = Double.valueOf(sBalance);

				// The top-up plus the current balance may not exceed 1000. For example, a balance
				// of 5 with 996 typed gives 1001, so the "too much after top-up" notice is shown.
				if (dmoney + balanceMoney > 1000) {
					noticeDialog = DialogUtils.getNoticeDialog(context,
							context.getResources().getString(
									R.string.qc_money_too_more), context.getResources()
									.getString(R.string.return_msg), null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									noticeDialog.dismiss();
								}
							}, null);
					noticeDialog.show();
					return false;
				}
				return true;
			} catch (NumberFormatException e) {
				// An unparseable balance is only logged; control falls through to the final
				// return, so the amount is accepted without the combined check.
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Rounds half-up to two decimals and makes sure at least two digits follow the point. For
	 * example 2.345 becomes "2.35", 3.1 becomes "3.1" then "3.10", and 5 becomes "5.0" then
	 * "5.00".
	 */
	public String formatDouble(double data) {

		BigDecimal bigDecimal = BigDecimal.valueOf(data);
		data = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		String formatDataStr = data + "";
		int formatDataStrLen = formatDataStr.length();
		int pointIndex = formatDataStr.indexOf('.');
		// Length minus the point's index is 2 only when exactly one digit follows the point, as in
		// "3.1" (length 3, point at 1).
		if (formatDataStrLen - pointIndex == 2) {
			// 小数点后有一位时, 再加上'0'
			formatDataStr = formatDataStr + "0";
		}
		LogUtil.e(TAG, "after format money is： " + formatDataStr);
		return formatDataStr;
	}

	/**
	 * Rounds half-up to two decimals, then cuts everything from the point onward, so rounding can
	 * carry into the whole part. For example 12.345 becomes "12", and 9.996 rounds to 10.0 and
	 * gives "10".
	 */
	public String formatDotDouble(double data) {

		BigDecimal bigDecimal = BigDecimal.valueOf(data);
		data = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		String formatDataStr = data + "";
		int pointIndex = formatDataStr.indexOf('.');
		// Double's string form always has a point here, so pointIndex is never -1 for ordinary
		// values and the substring keeps only the whole part.
		formatDataStr = formatDataStr.substring(0, pointIndex);
		LogUtil.e(TAG, "after format money is： " + formatDataStr);
		return formatDataStr;
	}

	// 充值--创建订单
	public void createOrder(String telephone, String amount, String card_no) {
		// Starts the flow with tag A0. The reply is handled by parseQcOrderRes, which posts what
		// 60 with order_num, order_date and balance, or 61 on failure.
		JSONObject job = new JSONObject();
		String params = null;
		try {
			job.put("tag", "A0");
			job.put("telephone", telephone);
			job.put("amount", amount);
			job.put("card_no", card_no);
			params = job.toString();
			LogUtil.e(TAG, params);
			// The tag is passed both inside the JSON and as the task's operation type. The two
			// must match, because onReqSucceeded and onReqError dispatch on the operation type
			// alone.
			new HttpsAsyncTask(this, "A0")
					.execute(params, AppConst.transKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getWxParam
	 * @Description: 获取微信参数
	 * @param telephone
	 * @param order_num 订单号
	 */
	public void getWxParam(String telephone, String order_num) {

		// Tag A1. The order number goes under the key "order_num". parseGetWxParamRes turns the
		// reply into what 90 with the payment fields, or 91 on failure.
		JSONObject job = new JSONObject();
		String params = null;
		try {
			job.put("tag", "A1");
			job.put("telephone", telephone);
			job.put("order_num", order_num);
			params = job.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A1").execute(
					params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: queryPayResult
	 * @Description: 查询支付结果
	 * @param telephone
	 * @param order_num 订单号
	 */
	public void queryPayResult(String telephone, String order_num) {

		// Tag A2 asks about an existing order's payment status. parseQueryPayResultRes maps the
		// result to what 92, 53, 51 or 93.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A2");
			jsObj.put("telephone", telephone);
			jsObj.put("order_num", order_num);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A2")
					.execute(params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getQcMac
	 * @Description: 后台算出充值MAC值
	 * @param telephone
	 * @param order_no 订单号
	 * @param file0005
	 * @param file0015
	 * @param result
	 * @param transMon
	 */
	public void getQcMac(String telephone, String order_no, String file0005,
			String file0015, String result, String transMon) {

		// Tag A3 sends the card's 0005 and 0015 file contents, a result string and the amount
		// under "transMon". The order number goes under "order_no", not "order_num" as in most
		// other requests.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A3");
			jsObj.put("telephone", telephone);
			jsObj.put("order_no", order_no);

			// The upper-cased AppConst.ATS is sent when it is present. When it is empty, a fixed
			// string of thirty '0' characters is sent instead. AppConst.ATS must not be null,
			// because toUpperCase is called before the emptiness test.
			if (TextUtils.isEmpty(AppConst.ATS.toUpperCase())) {
				jsObj.put("ATS", "000000000000000000000000000000");
			} else {
				jsObj.put("ATS", AppConst.ATS.toUpperCase());
			}
			jsObj.put("0005", file0005);
			jsObj.put("0015", file0015);
			jsObj.put("result", result);
			jsObj.put("transMon", transMon);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A3").execute(
					params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: qcPrepare
	 * @Description: 充值之前检测
	 * @param AID
	 * @param tradeMoney 交易金额
	 * @param telephone
	 * @param order_no
	 */
	public void qcPrepare(String AID, String tradeMoney, String telephone,
			String order_no) {

		// Tag A4. The trade amount goes under the key "jyje". The reply is checked by checkAPDU in
		// parseQcPrepareRes before its APDU reaches the Handler as what 101.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A4");
			jsObj.put("AID", AID);
			jsObj.put("jyje", tradeMoney);
			jsObj.put("telephone", telephone);
			jsObj.put("order_no", order_no);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A4").execute(
					params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: qc_nfc
	 * @Description: 充值操作
	 * @param telephone
	 * @param order_num
	 * @param file0005
	 * @param file0015
	 * @param result
	 * @param amount 充值金额
	 */
	public void qc_nfc(String telephone, String order_num, String file0005,
			String file0015, String result, String amount) {

		// Builds the same body as qc, with "A5" in the JSON. The operation type given to the task
		// depends on the qc_test preference, and both A5 and A00 are routed to parseQCRes.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A5");
			jsObj.put("telephone", telephone);
			jsObj.put("order_num", order_num);

			if (TextUtils.isEmpty(AppConst.ATS.toUpperCase())) {
				jsObj.put("ATS", "000000000000000000000000000000");
			} else {
				jsObj.put("ATS", AppConst.ATS.toUpperCase());
			}

			jsObj.put("0005", file0005);
			jsObj.put("0015", file0015);
			jsObj.put("result", result);
			jsObj.put("amount", amount);
			params = jsObj.toString();
			LogUtil.e(TAG, params);

			// The preference is read as text through the application-wide context, and only the
			// exact string "false" selects A00.
			String istest = SharedPreferencesTools.getPreferenceValue(
					MyApplication.mContext, "qc_test", Constants.TYPE_BOOLEAN);

			// 开关为 "false" 时请求类型用 A00, 否则用 A5
			if ("false".equals(istest)) {
				new HttpsAsyncTask(this, "A00").execute(
						params, AppConst.transKey);
			} else {
				new HttpsAsyncTask(this, "A5").execute(params,
						AppConst.transKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same body as qc_nfc, but the operation type is always A5 and no preference is read.
	 */
	public void qc(String telephone, String order_num, String file0005,
			String file0015, String result, String amount) {

		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A5");
			jsObj.put("telephone", telephone);
			jsObj.put("order_num", order_num);

			if (TextUtils.isEmpty(AppConst.ATS.toUpperCase())) {
				jsObj.put("ATS", "000000000000000000000000000000");
			} else {
				jsObj.put("ATS", AppConst.ATS.toUpperCase());
			}
			jsObj.put("0005", file0005);
			jsObj.put("0015", file0015);
			jsObj.put("result", result);
			jsObj.put("amount", amount);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A5").execute(params,
					AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: qcConfirm
	 * @Description: 充值确认：充值结果通知后台
	 * @param telephone
	 * @param order_num
	 * @param status
	 */
	public void qcConfirm(String telephone, String order_num, String status) {

		// Tag A6 reports the top-up outcome in "status". parseQCConfirmRes replies with what 105
		// on success or 106 on failure.
		JSONObject job = new JSONObject();
		String params = null;
		try {
			job.put("tag", "A6");
			job.put("telephone", telephone);
			job.put("order_num", order_num);
			job.put("status", status);
			params = job.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A6").execute(
					params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: refund
	 * @Description: 申请退款
	 * @param telephone
	 * @param order_no 订单号
	 */
	public void refund(String telephone, String order_no) {
		// Tag A7 with "order_no". Only JSONException is caught here, unlike most other request
		// methods, which catch Exception.
		JSONObject job = new JSONObject();
		String params = null;
		try {
			job.put("tag", "A7");
			job.put("telephone", telephone);
			job.put("order_no", order_no);
			params = job.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A7").execute(params,
					AppConst.transKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: queryOrders
	 * @Description: 查询充值订单
	 * @param telephone
	 * @param card_no	卡号
	 * @param page
	 */
	public void queryOrders(String telephone, String card_no, String page) {

		// Tag A8 with a page value passed through as a string. The task is started with params
		// only, without the AppConst.transKey argument the other requests pass.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A8");
			jsObj.put("telephone", telephone);
			jsObj.put("card_no", card_no);
			jsObj.put("page", page);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A8").execute(
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: pay
	 * @Description: 申请支付
	 * @param telephone
	 * @param order_num
	 * @param pay_chanel 支付渠道
	 * @param trans_ret_id
	 * @param cardNum
	 * @param password
	 */
	public void pay(String telephone, String order_num, String pay_chanel,
			String trans_ret_id, String cardNum, String password) {

		// Tag A9 carries the payment channel, trans_ret_id, card number and password.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A9");
			jsObj.put("telephone", telephone);
			jsObj.put("order_num", order_num);
			jsObj.put("pay_chanel", pay_chanel);
			jsObj.put("trans_ret_id", trans_ret_id);
			jsObj.put("cardNum", cardNum);
			jsObj.put("password", password);
			// Unlike the other requests, the built params are not written to the log before
			// sending.
			params = jsObj.toString();
			new HttpsAsyncTask(this, "A9").execute(params,
					AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getRandom
	 * @Description: 充值获取随机数
	 * @param telephone
	 */
	public void getRandom(String telephone) {

		// Tag A11 needs only the telephone. The reply's APDU is checked by checkAPDU in
		// parseGetRandomRes before it is posted as what 114.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A11");
			jsObj.put("telephone", telephone);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A11").execute(
					params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询消费返利金额
	public void queryRebate(String telephone, String card_no) {
		// Tag A12. The reply gives the trans_ret_id and balance that parseQueryRebateRes posts as
		// what 54.
		JSONObject jsObj = new JSONObject();
		String params = null;
		try {
			jsObj.put("tag", "A12");
			jsObj.put("telephone", telephone);
			jsObj.put("card_no", card_no);
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A12").execute(
					params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: parseGetWxParamRes
	 * @Description: 解析微信参数返回结果
	 * @param response
	 */
	private void parseGetWxParamRes(String response) {
		// optString yields "" for absent keys, so a reply without "result" takes the failure
		// branch, and absent payment fields arrive in the Bundle as empty strings.
		try {
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			// Success posts what 90 with the eight payment fields in the Message's Bundle. Any
			// other result posts what 91 with the server's description as obj.
			if ("00".equals(result)) {// 成功
				String order_num = jsonObj.optString("order_num");
				String appid = jsonObj.optString("appid");
				String noncestr = jsonObj.optString("noncestr");
				String packageStr = jsonObj.optString("package");
				String timestamp = jsonObj.optString("timestamp");
				String partnerid = jsonObj.optString("partnerid");
				String prepayid = jsonObj.optString("prepayid");
				String sign = jsonObj.optString("sign");

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("order_num", order_num);
				bundle.putString("appid", appid);
				bundle.putString("noncestr", noncestr);
				bundle.putString("package", packageStr);
				bundle.putString("timestamp", timestamp);
				bundle.putString("partnerid", partnerid);
				bundle.putString("prepayid", prepayid);
				bundle.putString("sign", sign);
				msg.setData(bundle);
				msg.what = 90;
				mHandler.sendMessage(msg);
			} else {
				Message regFailMsg = new Message();
				regFailMsg.obj = description;
				regFailMsg.what = 91;
				mHandler.sendMessage(regFailMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not valid JSON also ends as what 91, with a fixed message instead of
			// the server's description.
			Message regFailMsg = new Message();
			regFailMsg.obj = "微信支付失败!";
			regFailMsg.what = 91;
			mHandler.sendMessage(regFailMsg);
		}
	}

	/**
	 * 
	 * @Title: parseQueryPayResultRes
	 * @Description: 解析支付结果查询返回结果
	 * @param response
	 */
	private void parseQueryPayResultRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QUERY_PAY_RESULT");
		try {
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			// "00" posts 92 and "02" posts 53, which is the same code parsePayRes uses for "03".
			// "01" posts 51, the code parsePayRes uses for general failure. Anything else posts 93
			// with the description.
			if ("00".equals(result)) {// 支付成功
				mHandler.sendEmptyMessage(92);
			} else if ("02".equals(result)) {
				mHandler.sendEmptyMessage(53);
			} else if ("01".equals(result)) {
				mHandler.sendEmptyMessage(51);
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 93;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "查询支付结果失败!";
			msg.what = 93;
			mHandler.sendMessage(msg);
		}
	}

	// 充值--获取充值MAC值
	private void parseGetMacRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_GET_QC_MAC");
		try {
			// On "00", the APDU is forwarded only if checkAPDU accepts it against APDUMAC. The
			// success message 94 also carries transtime and termno.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			if ("00".equals(result)) {// 充值-获取充值MAC值结果成功
				// 校验MAC合法性 成功 传给充值接口 失败 提示“充值失败”
				String APDU = jsonObj.optString("APDU");
				String APDUMAC = jsonObj.optString("APDUMAC");

				// A missing APDUMAC becomes "", which never equals a hex digest, so the flow fails
				// with what 95.
				boolean flag = checkAPDU(APDU, APDUMAC);

				if (flag) {
					String transtime = jsonObj.optString("transtime");
					String termno = jsonObj.optString("termno");

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("apdu", APDU);
					bundle.putString("transtime", transtime);
					bundle.putString("termno", termno);
					msg.setData(bundle);
					msg.what = 94;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = "充值失败!";
					msg.what = 95;
					mHandler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 95;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "充值失败!";
			msg.what = 95;
			mHandler.sendMessage(msg);
		}
	}

	// 充值之前检测
	private void parseQcPrepareRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QC_PREPARE");
		try {
			// Works like parseGetMacRes, but the success message 101 carries only the APDU, and
			// every failure, including a rejected APDUMAC, posts 102.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			if ("00".equals(result)) {// 充值-预充值检测成功

				// 校验MAC合法性 成功 传给充值接口 失败 提示“充值失败”
				String APDU = jsonObj.optString("APDU");
				String APDUMAC = jsonObj.optString("APDUMAC");

				boolean flag = checkAPDU(APDU, APDUMAC);
				if (flag) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("apdu", APDU);
					msg.setData(bundle);
					msg.what = 101;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = "充值失败!";
					msg.what = 102;
					mHandler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 102;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "充值失败!";
			msg.what = 102;
			mHandler.sendMessage(msg);
		}
	}

	// 查询充值订单列表
	private void parseQueryOrdersRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QUERY_QC_ORDERS");

		try {
			// data is passed on as raw text, without parsing, under the key "data", together with
			// data_count. Success posts what 80; failure or bad JSON posts 81.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");
			String data_count = jsonObj.optString("data_count");
			String data = jsonObj.optString("data");

			if ("00".equals(result)) { // 充值-订单查询结果成功
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("data_count", data_count);
				bundle.putString("data", data);
				msg.setData(bundle);
				msg.what = 80;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 81;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "查询订单列表失败!";
			msg.what = 81;
			mHandler.sendMessage(msg);
		}
	}

	// 充值--获取充值订单号
	public void parseQcOrderRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QC_CREATE_ORDER");

		try {
			// Success posts what 60 with order_num, order_date and balance as strings. Failure
			// posts 61 with the description, or a fixed text when the JSON is malformed.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			if ("00".equals(result)) { // 充值-订单创建结果成功
				String order_num = jsonObj.optString("order_num");
				String order_date = jsonObj.optString("order_date");
				String balance = jsonObj.optString("balance");

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("order_num", order_num);
				bundle.putString("order_date", order_date);
				bundle.putString("balance", balance);
				msg.setData(bundle);
				msg.what = 60;
				mHandler.sendMessage(msg);

			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 61;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "创建订单失败!";
			msg.what = 61;
			mHandler.sendMessage(msg);
		}
	}

	// 充值
	public void parseQCRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QC");

		try {
			// Handles replies to both A5 and A00. A verified APDU is posted as what 103; server
			// failure, a rejected APDUMAC or bad JSON all post 104.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			if ("00".equals(result)) {// 充值-充值圈存成功

				// 校验MAC合法性 成功 传给充值接口 失败 提示“充值失败”
				String APDU = jsonObj.optString("APDU");
				String APDUMAC = jsonObj.optString("APDUMAC");

				boolean flag = checkAPDU(APDU, APDUMAC);
				if (flag) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("apdu", APDU);
					msg.setData(bundle);
					msg.what = 103;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = "充值失败!";
					msg.what = 104;
					mHandler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 104;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "充值失败!";
			msg.what = 104;
			mHandler.sendMessage(msg);

		}
	}

	// 充值确认-充值结果通知后台
	public void parseQCConfirmRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QC_CONFIRM");

		try {
			// Both branches forward the server's description: 105 when result is "00", and 106
			// otherwise or when the JSON fails to parse.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			if ("00".equals(result)) {// 确认充值结果 成功
				// 充值完成
				Message msg = new Message();
				msg.obj = description;
				msg.what = 105;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 106;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "充值确认失败!";
			msg.what = 106;
			mHandler.sendMessage(msg);
		}
	}

	// 充值--获取随机数
	public void parseGetRandomRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_QC_GET_RANDOM");

		try {
			// Same shape as the other APDU checks: a verified APDU gives what 114, and every
			// failure gives 115.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");

			if ("00".equals(result)) {// 充值-获取随机数结果 成功
				// 校验MAC合法性 失败 提示“充值失败”
				String APDU = jsonObj.optString("APDU");
				String APDUMAC = jsonObj.optString("APDUMAC");

				boolean flag = checkAPDU(APDU, APDUMAC);
				if (flag) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("apdu", APDU);
					msg.setData(bundle);
					msg.what = 114;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = "充值失败!";
					msg.what = 115;
					mHandler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 115;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "充值失败!";
			msg.what = 115;
			mHandler.sendMessage(msg);
		}

	}

	// 申请退款
	public void parseRefundRes(String response) {
		try {
			// "00" posts an empty what 107. Any other result posts 108 with the description, and
			// malformed JSON posts 108 with a fixed text.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");
			if ("00".equals(result)) {// 退款成功
				mHandler.sendEmptyMessage(107);
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 108;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "退款失败!";
			msg.what = 108;
			mHandler.sendMessage(msg);
		}
	}

	// 支付申请
	public void parsePayRes(String response) {
		try {
			// Result codes map to what values: "00" to 50, "02" to 52, "03" to 53, "04" to 56 with
			// the description, and anything else to 51. Only "04" and the fallback carry text.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");
			if ("00".equals(result)) {// 支付成功
				mHandler.sendEmptyMessage(50);
			} else if ("02".equals(result)) {
				mHandler.sendEmptyMessage(52);
			} else if ("03".equals(result)) {
				mHandler.sendEmptyMessage(53);
			} else if ("04".equals(result)) {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 56;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 51;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "支付失败!";
			msg.what = 51;
			mHandler.sendMessage(msg);
		}
	}

	// 查询消费返利金额
	public void parseQueryRebateRes(String response) {
		try {
			// Success posts what 54 with trans_ret_id and balance in the Bundle. A server failure
			// or bad JSON posts 55.
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("result");
			String description = jsonObj.optString("description");
			if ("00".equals(result)) {// 查询消费返利金额成功
				String trans_ret_id = jsonObj.optString("trans_ret_id");
				String balance = jsonObj.optString("balance");

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("trans_ret_id", trans_ret_id);
				bundle.putString("balance", balance);
				msg.setData(bundle);
				msg.what = 54;
				mHandler.sendMessage(msg);

			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = 55;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "查询消费返利金额失败!";
			msg.what = 55;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The start, progress and cancel callbacks only log. A cancelled request sends nothing to the
	 * Handler.
	 */
	@Override
	public void onReqStart() {
		LogUtil.e(TAG, "http request Start!");
	}

	@Override
	public void onReqProcessing(int progress, String operType) {
		LogUtil.e(TAG, "http request Processing! operType: " + operType);
	}

	@Override
	public void onReqCanceled(String operType) {
		LogUtil.e(TAG, "http request Canceled!  operType: " + operType);
	}

	@Override
	public void onReqSucceeded(String response, String operType) {
		// Dispatches purely on the operation type given when the task was created. An unknown type
		// is dropped without any message.
		if ("A0".equals(operType)) {
			parseQcOrderRes(response);
		} else if ("A1".equals(operType)) {
			parseGetWxParamRes(response);
		} else if ("A2".equals(operType)) {
			parseQueryPayResultRes(response);
		} else if ("A3".equals(operType)) {
			parseGetMacRes(response);
		} else if ("A4".equals(operType)) {
			parseQcPrepareRes(response);
		} else if ("A5".equals(operType)
				|| "A00".equals(operType)) {
			parseQCRes(response);
		} else if ("A6".equals(operType)) {
			parseQCConfirmRes(response);
		} else if ("A11".equals(operType)) {
			parseGetRandomRes(response);
		} else if ("A7".equals(operType)) {
			parseRefundRes(response);
		} else if ("A8".equals(operType)) {
			parseQueryOrdersRes(response);
		} else if ("A9".equals(operType)) {
			parsePayRes(response);
		} else if ("A12".equals(operType)) {
			parseQueryRebateRes(response);
		}
	}

	@Override
	public void onReqError(String errorMsg, String operType) {
		LogUtil.e(TAG, "http request Error! operType: " + operType);

		// Every error sends a message carrying the task's error text. For the known operation
		// types, what is set to that operation's failure code. An unknown type keeps what at its
		// default of 0 and is still sent.
		Message msg = new Message();
		msg.obj = errorMsg;

		if ("A0".equals(operType)) {
			msg.what = 61;
		} else if ("A1".equals(operType)) {
			msg.what = 91;
		} else if ("A2".equals(operType)) {
			msg.what = 93;
		} else if ("A3".equals(operType)) {
			msg.what = 95;
		} else if ("A4".equals(operType)) {
			msg.what = 102;
		} else if ("A5".equals(operType)
				|| "A00".equals(operType)) {
			msg.what = 104;
		} else if ("A6".equals(operType)) {
			// Tag A6 errors use 1061 here, a different value from the 106 that parseQCConfirmRes
			// posts.
			msg.what = 1061;
		} else if ("A11".equals(operType)) {
			msg.what = 115;
		} else if ("A7".equals(operType)) {
			msg.what = 108;
		} else if ("A8".equals(operType)) {
			msg.what = 81;
		} else if ("A9".equals(operType)) {
			msg.what = 51;
		} else if ("A12".equals(operType)) {
			msg.what = 55;
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * @Title: checkAPDU
	 * @Description: 校验APDU合法性
	 * @param APDU
	 * @param APDUMAC
	 * @return boolean
	 */
	public boolean checkAPDU(String APDU, String APDUMAC) {
		try {
			// Computes MD5 over the APDU followed by AppConst.transKey, hex-encodes it and
			// compares it to APDUMAC ignoring case. Any exception along the way yields false, so
			// callers treat it like a mismatch.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. A null APDU would be concatenated as the
			// text "null" rather than throwing.
			md5.update((APDU + AppConst.transKey).getBytes());
			byte[] digest = md5.digest();
			String mac = CommonMethods.bytesToHexString(digest);
			// The case-insensitive comparison lets the server send upper- or lower-case hex. A
			// null APDUMAC simply gives false.
			return mac.equalsIgnoreCase(APDUMAC);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
