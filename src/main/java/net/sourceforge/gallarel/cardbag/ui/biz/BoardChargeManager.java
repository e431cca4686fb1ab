/*
 * Drives a card top-up exchange with a server and reports every step to the UI as a Message on the
 * Handler given to the constructor. validate, charge and chargeConfirm each build a JSON request
 * from the card's file0005 and file0015 data plus device and order fields, and send it through
 * HttpsAsyncTask under the tag A96, A97 or A98. This object is also the listener, so
 * onReqSucceeded uses that tag to route the reply to a parser. Each parser checks return_code,
 * then result_code, then a signature via checkAPDU, and posts a success or failure code: 5/6, 9/10
 * or 11/12. random and prepare make no request; they only post what 13 and what 7 for the handler
 * to act on.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.security.MessageDigest;

import me.lorremex.libs.log.L;

import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.model.budeng.bean.CardInfo;
import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.http.HttpsAsyncTask;
import net.sourceforge.gallarel.http.TLSReqListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardChargeManager implements TLSReqListener{
	
	
	private static final String TAG = "BoardChargeManager";
	/**
	 * Values sent in the JSON "type" field; charge sends BOARD_CHARGE and chargeConfirm sends
	 * CHARGE_CONFIRM.
	 */
	public static final String CHARGE_INIT = "2600";
	public static final String CHARGE_PREPARE = "2703_1";
	public static final String BOARD_CHARGE = "2703";
	public static final String CHARGE_CONFIRM = "2704";
	
	private Context mContext;
	private Handler mHandler;
	/**
	 * validate sends this as its "type". It is not final, so any assignment to it changes what
	 * validate sends.
	 */
	public static String MODIFY_VALIDATE = "2603";
	
	/**
	 * Every reply, error, random and prepare call sends to this handler directly, so it must not
	 * be null.
	 */
	public BoardChargeManager(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Sends an A91 request holding only the telephone, and passes AppConst.transKey as the second
	 * task argument where the other requests pass an empty string. onReqSucceeded has no A91
	 * branch, so a reply is dropped; only an A91 error reaches the handler, as what 8.
	 */
	public void xfCode(String telephone){
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("tag", "A91");
			jsObj.put("telephone", telephone);
			
			String params = jsObj.toString();
			LogUtil.e(TAG, params);
			
			new HttpsAsyncTask(this, "A91").execute(params,AppConst.transKey);
			
		} catch (Exception e) {
			// A failure here is only printed; no request goes out and the handler is not told.
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts what 13 with a fixed "apdu" string and the caller's type in the data bundle; nothing
	 * is sent over the network.
	 */
	public void random(String type){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("apdu", "0084000004");
		bundle.putString("type", type);
		msg.setData(bundle);
		msg.what = 13;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts what 7 carrying only the type, for the handler to start the prepare step.
	 */
	public void prepare(String type){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		msg.setData(bundle);
		msg.what = 7;
		mHandler.sendMessage(msg);
	}
	/**
	 * Sends the A98 confirm request; parseChargeConfimRes handles the reply. A null info throws
	 * inside the try and is only printed, so nothing is sent and no message is posted.
	 */
	public void chargeConfirm(String unit_code,String imei,CardInfo info,String orderCode,String status){
		JSONObject jsObj = new JSONObject();
		
		try {
			
			jsObj.put("unit_code", unit_code);
			jsObj.put("imei", imei);
			// charge uses the same fixed msg_id; validate sends the imei in this field instead.
			jsObj.put("msg_id", "1429667859");
			jsObj.put("type", CHARGE_CONFIRM);
			jsObj.put("data0005", info.file0005);
			jsObj.put("data0015", info.file0015);
			jsObj.put("ordercode", orderCode);
			jsObj.put("status", status);
			// The same fixed "ats" string goes into all three card requests.
			jsObj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			
			String params = jsObj.toString();
			
			new HttpsAsyncTask(this, "A98").execute(params,"");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sends the A97 charge request carrying the caller's dataResult and order code; parseChargeRes
	 * handles the reply. The login key is spelled "login_name" here but "loginname" in validate.
	 */
	public void charge(String unit_code,String imei,CardInfo info,String dataResult,String orderCode,String loginName){
		JSONObject jsObj = new JSONObject();
		
		try {
			
			jsObj.put("unit_code", unit_code);
			jsObj.put("imei", imei);
			jsObj.put("msg_id", "1429667859");
			jsObj.put("type", BOARD_CHARGE);
			jsObj.put("data0005", info.file0005);
			jsObj.put("data0015", info.file0015);
			jsObj.put("dataResult", dataResult);
			jsObj.put("ordercode", orderCode);
			jsObj.put("login_name", loginName);
			jsObj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			
			String params = jsObj.toString();
			new HttpsAsyncTask(this, "A97").execute(params,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	
	/**
	 * Sends the A96 validate request with the card number and the caller's card random.
	 * parseValidateRes handles the reply and, on success, returns both apdu and prepare_apdu to
	 * the handler.
	 */
	public void validate(String unit_code,String imei,CardInfo info,String cardRandom,String orderCode,String loginName){
		JSONObject jsObj = new JSONObject();
		
		try {
			
			jsObj.put("unit_code", unit_code);
			jsObj.put("imei", imei);
			jsObj.put("msg_id", imei);
			jsObj.put("type", MODIFY_VALIDATE);
			jsObj.put("data0005", info.file0005);
			jsObj.put("data0015", info.file0015);
			jsObj.put("cardpan", info.cardNumber);
			jsObj.put("ordercode", orderCode);
			jsObj.put("cardRan", cardRandom);
			jsObj.put("loginname", loginName);
			jsObj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			
			String params = jsObj.toString();
			L.e("params ="+params);
			
			
			new HttpsAsyncTask(this, "A96").execute(params,"");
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

	/**
	 * Routes by the tag the request was started with. A99 is ignored on purpose, and any tag not
	 * listed, A91 included, falls through with no message.
	 */
	@Override
	public void onReqSucceeded(String response, String operType) {
		if ("A99".equals(operType)) {
			// A99 的返回不做处理
		}else if ("A96".equals(operType)) {
			 parseValidateRes(response);
		}else if ("A97".equals(operType)) {
			parseChargeRes(response);
		}else if ("A98".equals(operType)) {
			parseChargeConfimRes(response);
		}
	}

	/**
	 * Success posts what 11 with the server's errorCode in the bundle. Every failure posts what 12
	 * with text in obj: return_msg when return_code fails, err_code_des when result_code fails,
	 * and a fixed text when the signature mismatches or the JSON cannot be parsed.
	 */
	private void parseChargeConfimRes(String response) {

		 LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_XF_CONFIRM");  
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("return_code");
			String description = jsonObj.optString("return_msg");
			if ("SUCCESS".equals(result)) {
				@SuppressWarnings("unused")
				String err_code = jsonObj.optString("err_code");
				String err_code_des = jsonObj.optString("err_code_des");
				@SuppressWarnings("unused")
				String unit_code = jsonObj.optString("unit_code");
				@SuppressWarnings("unused")
				String imei = jsonObj.optString("imei");
				@SuppressWarnings("unused")
				String msg_id = jsonObj.optString("msg_id");
				@SuppressWarnings("unused")
				String type = jsonObj.optString("type");
				String sign = jsonObj.optString("sign");
				String res_result = jsonObj.optString("result_code");
				 
				if ("SUCCESS".equals(res_result)) {
					//验签
					String errorCode = jsonObj.optString("errorCode");
					// Here the signature covers errorCode alone, so only that field is checked
					// against the hash.
					boolean flag = checkAPDU(errorCode, sign);
					if (flag) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error", errorCode);
						msg.setData(bundle);
						msg.what = 11;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.obj = "报文验签失败";
						msg.what = 12;
						mHandler.sendMessage(msg);
					}
					
				}else{
					Message msg = new Message();
					msg.obj = err_code_des;
					msg.what = 12;
					mHandler.sendMessage(msg);
				}
			}else{
				Message msg = new Message();
				msg.obj = description;
				msg.what = 12;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "补登失败!";
			msg.what = 12;
			mHandler.sendMessage(msg);
		}
	
	
	}

	/**
	 * 验证接口返回
	 * @param response
	 */
	private void parseValidateRes(String response) {
		
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_XF");  
		
		// A failed return_code sends return_msg, a failed result_code sends err_code_des, and a
		// JSON error sends a fixed text; all of these use what 6.
		try {
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("return_code");
			String description = jsonObj.optString("return_msg");
			if ("SUCCESS".equals(result)) {
				@SuppressWarnings("unused")
				String err_code = jsonObj.optString("err_code");
				String err_code_des = jsonObj.optString("err_code_des");
				@SuppressWarnings("unused")
				String unit_code = jsonObj.optString("unit_code");
				@SuppressWarnings("unused")
				String imei = jsonObj.optString("imei");
				@SuppressWarnings("unused")
				String msg_id = jsonObj.optString("msg_id");
				@SuppressWarnings("unused")
				String type = jsonObj.optString("type");
				String sign = jsonObj.optString("sign");
				String res_result = jsonObj.optString("result_code");
				 
				if ("SUCCESS".equals(res_result)) {
					//验签
					String apdu = jsonObj.optString("apdu");
					String prepareApdu = jsonObj.optString("prepare_apdu");
					// The two fields are joined with no separator before hashing. For example,
					// apdu "AB" with prepare_apdu "CD" is checked as "ABCD&" followed by signKey,
					// so swapping or splitting them differently changes the result.
					boolean flag = checkAPDU(apdu + prepareApdu, sign);
					if (flag) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("apdu", apdu);
						bundle.putString("prepare_apdu", prepareApdu);
						msg.setData(bundle);
						// What 5 carries both strings in the data bundle.
						msg.what = 5;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.obj = "报文验签失败";
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
					
				}else{
					Message msg = new Message();
					msg.obj = err_code_des;
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			}else{
				Message msg = new Message();
				msg.obj = description;
				msg.what = 6;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "补登失败!";
			msg.what = 6;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 补登请求接口返回
	 * @param response
	 */
	private void parseChargeRes(String response) {
		LogUtil.e(TAG, "onHttpResponse OperateType.TYPE_XF_BUDENG");  
		
		// Follows the same two-level check as the other parsers, with what 9 for success and what
		// 10 for every failure.
		try {
			JSONObject jsonObj = new JSONObject(response);
			String result = jsonObj.optString("return_code");
			String description = jsonObj.optString("return_msg"); 
			if ("SUCCESS".equals(result)) {
				@SuppressWarnings("unused")
				String err_code = jsonObj.optString("err_code");
				 String err_code_des = jsonObj.optString("err_code_des");
				@SuppressWarnings("unused")
				String unit_code = jsonObj.optString("unit_code");
				@SuppressWarnings("unused")
				String imei = jsonObj.optString("imei");
				@SuppressWarnings("unused")
				String msg_id = jsonObj.optString("msg_id");
				@SuppressWarnings("unused")
				String type = jsonObj.optString("type");
				String sign = jsonObj.optString("sign");
				String res_result = jsonObj.optString("result_code");
				 
				if ("SUCCESS".equals(res_result)) {
					//验签
					String apdu = jsonObj.optString("apdu");
					// Only the apdu field is signed in this reply.
					boolean flag = checkAPDU(apdu, sign);
					if (flag) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("apdu", apdu);
						msg.setData(bundle);
						msg.what = 9;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.obj = "报文验签失败";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
					
				}else{
					Message msg = new Message();
					msg.obj = err_code_des;
					msg.what = 10;
					mHandler.sendMessage(msg);
				}
			}else{
				Message msg = new Message();
				msg.obj = description;
				msg.what = 10;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "补登失败!";
			msg.what = 10;
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Maps the request tag to the failure code the matching parser uses, so the UI handles network
	 * and server failures alike: A96 gives 6, A97 gives 10, A98 gives 12 and A91 gives 8. An
	 * unlisted tag leaves what at 0 and is still sent.
	 */
	@Override
	public void onReqError(String errorMsg, String operType) {
		Message msg = new Message();
		msg.obj = errorMsg;
		if ("A92".equals(operType)) {
			msg.what = 3;
		}else if ("A93".equals(operType)) {
			msg.what = 6;
		}else if("A94".equals(operType)){
			msg.what = 2;
		}else if("A91".equals(operType)){
			msg.what = 8;
		}else if("A96".equals(operType)){
			msg.what = 6;
		}else if("A97".equals(operType)){
			msg.what = 10;
		}else if("A98".equals(operType)){
			msg.what = 12;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqCanceled(String operType) {
	}

	

	
	
	/**
	 * Hashes dir_result + "&" + AppConst.signKey with MD5, using the platform default charset,
	 * then turns the digest into hex. The uppercased hex must equal apduMac exactly, so a
	 * lowercase sign never matches. For example, "ABCD" is hashed as "ABCD&" followed by the key,
	 * giving 32 hex characters. Any exception returns false.
	 */
	public boolean checkAPDU(String dir_result, String apduMac){
		boolean result = false;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update((dir_result + "&" + AppConst.signKey).getBytes());
			byte[] m = md5.digest();
			String mac = CommonMethods.bytesToHexString(m);
			Log.e(TAG, "mac ="+mac.toUpperCase());
			if (mac.toUpperCase().equals(apduMac)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
