/*
 * Logs a user in and stores the key that other requests later pass as AppConst.transKey. login
 * sends the credentials with fixed unit, device and type fields through HttpsAsyncTask under tag
 * 02. The reply handler stores the returned transKey before checking the result. Success posts
 * what 10; a non-"00" result, bad JSON or a request error posts what 11 with a message in obj.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.http.HttpsAsyncTask;
import net.sourceforge.gallarel.http.TLSReqListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityManager implements TLSReqListener{
	private static final String TAG = "LoginActivityManager";
	private Context context;
	private Handler handler;
	
	public LoginActivityManager(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * @param telephone
	 * @param password
	 */
	public void login(String telephone,String password){
		JSONObject job = new JSONObject();
		String params = "";
		try {
			job.put("unit_number","0000000000000001");
			job.put("device_type","971");
			job.put("tag","02");
			job.put("telephone", telephone);
			job.put("password", password);
			job.put("type","1");
			
			params = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only params is passed, with no key argument, unlike the calls that pass
		// AppConst.transKey.
		new HttpsAsyncTask(this, "02").execute(params);
	}
	
	@Override
	public void onReqSucceeded(String response, String operType) {
		String result;
		LogUtil.e(TAG, "LoginActivityManager onHttpResponse OperateType.TYPE_LOGIN");
		if("02".equals(operType)){
			try {
				JSONObject jsonObj = new JSONObject(response);
				result = jsonObj.optString("result");
				String transKey = jsonObj.optString("transKey");
				// The key is stored whatever the result says. A reply without transKey sets it to
				// the empty string, because optString returns "" for a missing name.
				AppConst.transKey = transKey;
				String description = jsonObj.optString("description");
				if("00".equals(result)){
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				}else{
					Message loginFailMsg = new Message();
					loginFailMsg.obj = description;
					loginFailMsg.what = 11;
					handler.sendMessage(loginFailMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message loginFailMsg = new Message();
				loginFailMsg.obj = "登录失败";
				loginFailMsg.what = 11;
				handler.sendMessage(loginFailMsg);
			}
		}
	}

	@Override
	public void onReqStart() {
		
	}

	@Override
	public void onReqProcessing(int progress, String operType) {
		
	}

	@Override
	public void onReqCanceled(String operType) {
		
	}

	@Override
	public void onReqError(String errorMsg, String operType) {
		// Errors for other tags are ignored, so the handler hears nothing about them.
		if("02".equals(operType)){
			Message loginFailMsg = new Message();
			loginFailMsg.obj = errorMsg;
			loginFailMsg.what = 11;
			handler.sendMessage(loginFailMsg);
		}
	}
	
}
