/*
 * Builds JSON requests for sending an SMS code, card re-registration (补登), its verification and
 * card activation, sends each through an HttpsAsyncTask tagged A91, A94, A95 or A93, and turns the
 * replies into Handler messages. The tag given to the task comes back as operType in the
 * TLSReqListener callbacks, and onReqSucceeded and onReqError use it to pick the parser and the
 * message code. A reply's payload is checked with checkAPDU before it is forwarded in a Bundle,
 * while failures carry their text in msg.obj. validatePrepare does no network work and only posts
 * a message, so its result reaches the caller through the same Handler as the others.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.security.MessageDigest;

import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.ValidateConst;
import net.sourceforge.gallarel.cardbag.model.budeng.bean.CardInfo;
import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.http.HttpsAsyncTask;
import net.sourceforge.gallarel.http.TLSReqListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡补登与激活的请求及应答处理，结果通过Handler发送
 */
public class ValidateManager implements TLSReqListener {

	/**
	 * 2602-卡补登;2603-卡激活;2604-卡补登验证.
	 */
	public static final String BU_DENG = "2602", MODIFY_VALIDATE = "2603",
			BU_DENG_CONFIRM = "2604";
	private Context mContext;
	/**
	 * Receives every outcome of this class: success data goes in the Bundle under keys such as
	 * apdu, type or error, and failure text goes in obj.
	 */
	private Handler mHandler;
	private static final String TAG = "ValidateManager";

	public ValidateManager(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 行发验证码（补登）
	 * 
	 * @param telephone
	 */
	public void xfCode(String telephone) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("tag", "A91");
			jsObj.put("telephone", telephone);
			String params = jsObj.toString();
			LogUtil.e(TAG, params);
			// A successful A91 reply is ignored by onReqSucceeded, so only an error produces a
			// message (MSG_VALIDATE_CODE_FAIL).
			new HttpsAsyncTask(this, "A91").execute(params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送取随机数命令(补登 或激活第1步)
	 * 
	 * @param type
	 *            "2602"表示补登、"2603"表示激活
	 */
	public void validatePrepare(String type) {
		// Posts to the Handler right away on the caller's thread without contacting the server,
		// and passes the caller's type through unchanged in the Bundle next to the fixed command
		// string.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("apdu", "0084000004");
		bundle.putString("type", type);
		msg.setData(bundle);
		msg.what = ValidateConst.MSG_VALIDATE_PREPARE_SUCCESS;
		mHandler.sendMessage(msg);
	}

	/**
	 * 补登验证
	 * 
	 * @param unit_code
	 * @param imei
	 * @param cardInfo
	 * @param cardRandom
	 */
	public void validateConfirm(final String unit_code, final String imei,
			final CardInfo cardInfo, final String cardRandom) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("unit_code", unit_code);
			jsObj.put("imei", imei);
			// msg_id is a fixed value here and in budeng, whereas validate sends the imei.
			jsObj.put("msg_id", "1429667859");
			jsObj.put("type", BU_DENG_CONFIRM);
			// A null cardInfo throws NullPointerException here, and the catch below absorbs it, so
			// no message is posted.
			jsObj.put("data0005", cardInfo.file0005);
			jsObj.put("data0015", cardInfo.file0015);
			jsObj.put("cardRan", cardRandom);
			jsObj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			String params = jsObj.toString();
			LogUtil.e(TAG, params);
			// Sent with an empty second argument, unlike xfCode and validate, which pass
			// AppConst.transKey; the A94 reply is handled by parseBudengConfimRes.
			new HttpsAsyncTask(this, "A94").execute(params, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求 行发补登
	 * 
	 * @param unit_code
	 * @param imei
	 * @param cardInfo
	 * @param cardRandom
	 */
	public void budeng(final String unit_code, final String imei,
			final CardInfo cardInfo, final String cardRandom) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("unit_code", unit_code);
			jsObj.put("imei", imei);
			jsObj.put("msg_id", "1429667859");
			// Same body as validateConfirm except for the type constant and the A95 tag, whose
			// reply goes to parseXfBudengRes.
			jsObj.put("type", BU_DENG);
			jsObj.put("data0005", cardInfo.file0005);
			jsObj.put("data0015", cardInfo.file0015);
			jsObj.put("cardRan", cardRandom);
			jsObj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			String params = jsObj.toString();
			LogUtil.e(TAG, params);
			new HttpsAsyncTask(this, "A95").execute(params, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求 行发进行银联卡激活
	 * 
	 * @param unit_code
	 * @param imei
	 * @param cardInfo
	 * @param cardRandom
	 */
	public void validate(final String unit_code, final String imei,
			final CardInfo cardInfo, final String cardRandom) {
		JSONObject jsObj = new JSONObject();
		String params = "";
		try {
			jsObj.put("unit_code", unit_code);
			jsObj.put("imei", imei);
			// Uses the imei as msg_id and adds the validity date and city code from cardInfo,
			// fields the other card requests do not send.
			jsObj.put("msg_id", imei);
			jsObj.put("type", MODIFY_VALIDATE);
			jsObj.put("data0005", cardInfo.file0005);
			jsObj.put("data0015", cardInfo.file0015);
			jsObj.put("cardRan", cardRandom);
			jsObj.put("validate", cardInfo.cardValDate);
			jsObj.put("cityCode", cardInfo.cityCode);
			jsObj.put("ats", "0000000000000000");
			params = jsObj.toString();
			LogUtil.e(TAG, params);
			// Tagged A93, so the reply is parsed by parseXfRes and errors map to
			// MSG_VALIDATE_FAIL.
			new HttpsAsyncTask(this, "A93").execute(params, AppConst.transKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReqStart() {

	}

	@Override
	public void onReqProcessing(int progress, String operType) {

	}

	@Override
	public void onReqSucceeded(String response, String operType) {
		// A92 and A91 successes post nothing, so a caller waiting on those gets no success
		// message.
		if ("A92".equals(operType)) {
		} else if ("A93".equals(operType)) { // 行方激活
			parseXfRes(response);
		} else if ("A95".equals(operType)) { // 行发补登
			parseXfBudengRes(response);
		} else if ("A94".equals(operType)) { // 卡补登验证
			parseBudengConfimRes(response);
		} else if ("A91".equals(operType)) { // 发送短信验证码
		}
	}

	@Override
	public void onReqCanceled(String operType) {

	}

	@Override
	public void onReqError(String errorMsg, String operType) {
		// Message.what defaults to 0, so an operType not matched below is still sent, with what 0
		// and the error text in obj.
		Message msg = new Message();
		msg.obj = errorMsg;
		if ("A92".equals(operType)) {
			msg.what = ValidateConst.MSG_VALIDATE_PREPARE_FAIL;
		} else if ("A93".equals(operType)) {
			msg.what = ValidateConst.MSG_VALIDATE_FAIL;
		} else if ("A94".equals(operType)) { // 补登验证过程中出错
			msg.what = ValidateConst.MSG_BUDENG_CONFIRM_FAIL;
		} else if ("A95".equals(operType)) { // 行发补登出错
			msg.what = ValidateConst.MSG_BUDENG_FAIL;
		} else if ("A91".equals(operType)) { // 发送验证码异常
			msg.what = ValidateConst.MSG_VALIDATE_CODE_FAIL;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 解析补登验证的应答
	 * 
	 * @param dir_result
	 */
	private void parseBudengConfimRes(final String dir_result) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_XF_CONFIRM");
		JSONObject jsonObj;
		try {
			// Three checks run in order: return_code must be SUCCESS, then result_code, then the
			// sign must match. Each failing step posts a different text. optString returns an
			// empty string for a missing field, so a reply without return_code falls into the last
			// else.
			jsonObj = new JSONObject(dir_result);
			String result = jsonObj.optString("return_code");
			String description = jsonObj.optString("return_msg");
			if ("SUCCESS".equals(result)) {
				String error = jsonObj.optString("err_code_des");
				String sign = jsonObj.optString("sign");

				String res_result = jsonObj.optString("result_code");

				if ("SUCCESS".equals(res_result)) {
					String errorCode = jsonObj.optString("errorCode");
					// Here the signed value is errorCode, not an apdu, and errorCode is also what
					// the success message carries under the key error.
					boolean flag = checkAPDU(errorCode, sign);
					if (flag) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error", errorCode);
						msg.setData(bundle);
						msg.what = ValidateConst.MSG_BUDENG_CONFIRM_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = "报文验签失败";
						msg.what = ValidateConst.MSG_BUDENG_CONFIRM_FAIL;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = error;
					msg.what = ValidateConst.MSG_BUDENG_CONFIRM_FAIL;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.obj = description;
				// A failing return_code is reported as MSG_BUDENG_FAIL rather than
				// MSG_BUDENG_CONFIRM_FAIL, so whoever receives a confirm reply must handle both
				// codes.
				msg.what = ValidateConst.MSG_BUDENG_FAIL;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "补登失败!";
			msg.what = ValidateConst.MSG_BUDENG_FAIL;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 请求 银联激活，返回APDU命令
	 * 
	 * @param dir_result
	 */
	private void parseXfRes(String dir_result) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_XF");
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(dir_result);
			String result = jsonObj.optString("return_code");
			String description = jsonObj.optString("return_msg");
			// Every outcome other than a verified apdu uses MSG_VALIDATE_FAIL, with obj holding
			// return_msg, err_code_des or the fixed sign-failure text.
			if ("SUCCESS".equals(result)) {
				String error = jsonObj.optString("err_code_des");
				String apduMac = jsonObj.optString("sign");

				String res_result = jsonObj.optString("result_code");

				if ("SUCCESS".equals(res_result)) {
					String apdu = jsonObj.optString("apdu");
					// The sign field must equal the uppercase MD5 hex of apdu + "&" + signKey;
					// only then is the apdu forwarded to the Handler.
					boolean flag = checkAPDU(apdu, apduMac);
					if (flag) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("apdu", apdu);
						msg.setData(bundle);
						msg.what = ValidateConst.MSG_VALIDATE_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = "报文验签失败";
						msg.what = ValidateConst.MSG_VALIDATE_FAIL;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = error;
					msg.what = ValidateConst.MSG_VALIDATE_FAIL;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = ValidateConst.MSG_VALIDATE_FAIL;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "补登失败!";
			msg.what = 104;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 请求 补登，返回APDU命令
	 * 
	 * @param dir_result
	 */
	private void parseXfBudengRes(String dir_result) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_XF_BUDENG");
		JSONObject jsonObj;
		try {
			// Runs the same checks as parseXfRes, but every outcome, including unparsable JSON,
			// uses the MSG_BUDENG_* codes.
			jsonObj = new JSONObject(dir_result);
			String result = jsonObj.optString("return_code");
			String description = jsonObj.optString("return_msg");
			if ("SUCCESS".equals(result)) {
				String error = jsonObj.optString("err_code_des");
				String apduMac = jsonObj.optString("sign");

				String res_result = jsonObj.optString("result_code");

				if ("SUCCESS".equals(res_result)) {
					String apdu = jsonObj.optString("apdu");
					boolean flag = checkAPDU(apdu, apduMac);
					if (flag) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("apdu", apdu);
						msg.setData(bundle);
						msg.what = ValidateConst.MSG_BUDENG_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = "报文验签失败";
						msg.what = ValidateConst.MSG_BUDENG_FAIL;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = error;
					msg.what = ValidateConst.MSG_BUDENG_FAIL;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.obj = description;
				msg.what = ValidateConst.MSG_BUDENG_FAIL;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "补登失败!";
			msg.what = ValidateConst.MSG_BUDENG_FAIL;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 验证APDU
	 * 
	 * @param dir_result
	 * @param apduMac
	 * @return 验签结果
	 */
	public boolean checkAPDU(String dir_result, String apduMac) {
		// Starts as false, so any exception, such as MD5 being unavailable, counts as a failed
		// check.
		boolean checkResult = false;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The digest covers the value, an ampersand and AppConst.signKey, encoded with the
			// platform default charset; for a value "AB" the hashed text is "AB&" followed by the
			// key.
			md5.update((dir_result + "&" + AppConst.signKey).getBytes());
			byte[] m = md5.digest();// 计算摘要
			String mac = CommonMethods.bytesToHexString(m);
			Log.e(TAG, "mac =" + mac.toUpperCase());
			// Only the computed side is uppercased and the comparison is case-sensitive, so the
			// sign must arrive as uppercase hex to match.
			checkResult = mac.toUpperCase().equals(apduMac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkResult;
	}
}
