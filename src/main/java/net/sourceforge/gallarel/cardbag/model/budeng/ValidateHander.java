/*
 * Runs card-write steps on the handler's thread for messages whose what codes come from
 * ValidateConst. Each step splits the bundle extra "apdu" on commas, sends the commands to the
 * card through CardManager.xfWrite and reports to a StepCallbackUi. A step succeeds only when the
 * response is non-null and its text ends with the ISO 7816 status word 9000. The prepare and code
 * steps open the card connection with CardManager.conection() and leave it open on success; the
 * write, validity and confirm steps close it when done. The fields apdu, apdus and response are
 * overwritten by each message.
 */
package net.sourceforge.gallarel.cardbag.model.budeng;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import net.sourceforge.gallarel.cardbag.consts.ValidateConst;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;

public class ValidateHander extends Handler {
	public static final String TAG = "ValidateHander";
	private Parcelable tag;
	private Resources res;
	private StepCallbackUi callback;
	private String apdu;
	private String[] apdus;
	private Iso7816.Response response;
	/**
	 * Holds the full response text of the last successful code step, including its trailing 9000.
	 */
	private String code = "";
	/**
	 * Set only by the four-argument constructor; it stays null when the three-argument one is
	 * used.
	 */
	private Context context;
	
	/**
	 * onSuccess and onfail are final reports for a step, while success_prepare and success_code
	 * pass back intermediate card responses with the 9000 still attached.
	 */
	public interface StepCallbackUi{
		/**
		 * 参数1：请求报文
		 * 参数2：应答报文除去9000之后的数据
		 * 参数3：结果代码
		 */
		public void onSuccess(String requestMsg, String responseMsg, String successCode);
		/**
		 * 参数1：错误信息
		 */
		public void onfail(String errorInfo);
		/**
		 * 参数1：success_code
		 */
		public void success_code(String success_code);
		/**
		 * 参数1：apdus
		 * 参数2：type
		 */
		public void success_prepare(String apdus,String type);
	}
	
	public ValidateHander(Parcelable tag, Resources res,
			StepCallbackUi callback) {
		super();
		this.tag = tag;
		this.res = res;
		this.callback = callback;
		
	}
	
	public ValidateHander(Parcelable tag, Resources res,
			StepCallbackUi callback, Context context) {
		super();
		this.tag = tag;
		this.res = res;
		this.callback = callback;
		this.context = context;
		
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case ValidateConst.MSG_BUDENG_SUCCESS:
			Log.e(TAG, "ValidateConst.MSG_BUDENG_SUCCESS");
			apdu = msg.getData().getString("apdu");
			Log.e(TAG, "MSG_BUDENG_SUCCESS apdu =" + apdu);
			 apdus=apdu.split(",");
		     response = CardManager.xfWrite(res,apdus);
			 Log.e(TAG, "response" + response);
			 // The 9000 suffix is the success status word; the response text without those four
			 // characters is passed on, so "1A2B9000" is reported as "1A2B".
			 if (response!=null &&response.toString().endsWith("9000")) {	
				Log.e(TAG, "补登成功 =" + apdu);
				callback.onSuccess(apdu, response.toString().substring(0,response.toString().length()-4),"2602");
			}else {
				Log.e(TAG, "补登失败=" + apdu);
				callback.onfail("补登失败=" + apdu);
			}
			// Runs whether the write succeeded or failed, so every outcome of this step ends the
			// card session.
			CardManager.close();
			break;
		case ValidateConst.MSG_VALIDATE_FAIL:
			callback.onfail("补登获取有效期mac失败!");
			CardManager.close();
			Log.e(TAG, "ValidateConst.MSG_XF_FAIL");
		break;
		case ValidateConst.MSG_VALIDATE_PREPARE_SUCCESS:
			// Opens the connection before writing; on success it is left open for later messages,
			// and only the failure branch closes it.
			CardManager.conection();
			Log.e(TAG, "XfConst.MSG_XF_PREPARE_SUCCESS ");
			apdu = msg.getData().getString("apdu");
			// select 3F01 and read file 0015 ahead of the received commands
			apdu = "00a40000023f01,00b0950000,"+apdu;
			String type = msg.getData().getString("type");
			apdus=apdu.split(",");
			Log.e(TAG, "prepare apdus = " + apdu);
			 response = CardManager.xfWrite(res,apdus);
			if (response !=null &&  response.toString().endsWith("9000")) {	
				Log.e(TAG, "response = " + response);
				// Hands back the whole response text, 9000 included, together with the "type"
				// extra unchanged.
				callback.success_prepare(response.toString(),type);
			} else {
				CardManager.close();
				callback.onfail("补登准备写卡失败:" + response);
			}
			break;
		case ValidateConst.MSG_VALIDATE_PREPARE_FAIL:
			Log.e(TAG, "XfConst.MSG_XF_PREPARE_FAIL");
			callback.onfail("xf准备失败");
		break;
		case ValidateConst.MSG_VALIDATE_CODE_SUCCESS:
			Log.e(TAG, "XfConst.MSG_XF_CODE_SUCCESS");
			CardManager.conection();
			 apdu = msg.getData().getString("apdu");
			// Skips both an empty extra and the literal text "NULL"; spaces are then removed, so
			// "00 b0,00 a4" becomes the commands "00b0" and "00a4".
			if(!TextUtils.isEmpty(apdu) && !"NULL".equals(apdu)){
				apdu = apdu.replace(" ", "");
				apdus=apdu.split(",");	
				Log.e(TAG, "apdus = " + apdu);
			   response = CardManager.xfWrite(res,apdus);
				if (response !=null &&  response.toString().endsWith("9000")) {	
			          code = response.toString();
			          Log.e(TAG, "XfConst.MSG_XF_CODE_SUCCESS ");
			          Log.e(TAG, "code = " + code);
			          callback.success_code(code);
				} else{
					CardManager.close();
					callback.onfail("年审补登获取APDU执行结果为:"+response);
				}
			} else {
				CardManager.close();
				callback.onfail("年审补登获取APDU为null!");
			}
		
			break;
		case ValidateConst.MSG_VALIDATE_CODE_FAIL:
			Log.e(TAG, "XfConst.MSG_XF_CODE_FAIL");
			callback.onfail("获取xf住建码失败");
			break;
		// Unlike the prepare and code steps, this step writes without calling conection() first,
		// and it closes the connection afterwards whatever the outcome.
		case ValidateConst.MSG_VALIDATE_SUCCESS:
			Log.e(TAG, "ValidateConst.MSG_VALIDATE_SUCCESS");
			apdu = msg.getData().getString("apdu");
			apdus=apdu.split(",");
			response = CardManager.xfWrite(res,apdus);
			Log.e(TAG, "response" + response);
			if (response!=null &&response.toString().endsWith("9000")) {	
				Log.e(TAG, "有效期写卡成功 =" + apdu);
				callback.onSuccess(apdu, response.toString().substring(0,response.toString().length()-4),"2603");
			}else {
				Log.e(TAG, "有效期写卡失败=" + apdu);
				callback.onfail("有效期写卡失败=" + apdu);
			}
			CardManager.close();
			break;
		case ValidateConst.MSG_BUDENG_FAIL:
			callback.onfail("补登失败");
			break;
		case ValidateConst.MSG_BUDENG_CONFIRM_SUCCESS:
			CardManager.close();
		// The "error" extra is passed as both the request and the response text, with the fixed
		// result code 2704.
		String errorCode = msg.getData().getString("error");
		callback.onSuccess(errorCode, errorCode, "2704");
			break;
		case ValidateConst.MSG_BUDENG_CONFIRM_FAIL:
			callback.onfail("补登确认失败!");
			CardManager.close();
			break;  
			
		default:
			break;
		}

	}
		
	
}
