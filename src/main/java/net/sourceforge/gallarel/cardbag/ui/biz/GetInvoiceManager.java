/*
 * Asks the server for an invoice on one order and reports only pass or fail to a Handler.
 * getInvoice sends the A13-tagged JSON through HttpsAsyncTask under the operation name A01, using
 * AppConst.transKey. The same object receives the reply: a result of "00" posts empty message 60,
 * while any other result, unparsable JSON or an A01 request error posts 61.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.content.Context;
import android.os.Handler;

import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.http.HttpsAsyncTask;
import net.sourceforge.gallarel.http.TLSReqListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInvoiceManager implements TLSReqListener{
	
	private static final String TAG = "GetInvoiceManager";
	private Context context;
	private Handler handler;
	
	public GetInvoiceManager(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public void getInvoice(String telephone,String order_num){
		JSONObject job=new JSONObject();
		String params = "";
		try {
			job.put("tag", "A13");
			job.put("telephone",telephone);
			job.put("order_num",order_num);
			params = job.toString();
			LogUtil.e(TAG, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request goes out even when building the JSON failed; params is then the empty
		// string.
		new HttpsAsyncTask(this, "A01").execute(params, AppConst.transKey);
	}

	@Override
	public void onReqStart() {
		
	}

	@Override
	public void onReqProcessing(int progress, String operType) {
		
	}

	@Override
	public void onReqSucceeded(String response, String operType) {
		if (operType.equals("A01")) {
			String result;
			try {
				JSONObject jsonObj = new JSONObject(response);
				result = jsonObj.optString("result");
				String description = jsonObj.optString("description");
				if("00".equals(result)){
					handler.sendEmptyMessage(60);
				}else{
					handler.sendEmptyMessage(61);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(61);
			}
		}
	}

	@Override
	public void onReqCanceled(String operType) {
		
	}

	@Override
	public void onReqError(String errorMsg, String operType) {
		if("A01".equals(operType)){
			handler.sendEmptyMessage(61);
		}
		
	}
	
}
