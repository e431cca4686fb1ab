/*
 * Posts one message to NetWorkConst.URL on a background thread and hands the cleaned reply to a
 * TLSReqListener, tagged with the operation type. The connection type is 2 for an https URL and 1
 * otherwise. The reply bytes from MyHttpsClient.httpsExcute are URL-decoded, then onPostExecute
 * routes them to onReqSucceeded or onReqError. The listener may be null, and every callback checks
 * for that.
 */
package net.sourceforge.gallarel.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.net.URLDecoder;
import java.security.MessageDigest;

import net.sourceforge.gallarel.cardbag.consts.NetWorkConst;
import net.sourceforge.gallarel.commons.CommonMethods;

@SuppressLint("NewApi")
public class HttpsAsyncTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "HttpsAsyncTask";
	private String operType;

	public TLSReqListener getListener() {
		return listener;
	}

	public void setListener(TLSReqListener listener) {
		this.listener = listener;
	}

	private TLSReqListener listener;

	/**
	 * 
	 * @param listener
	 *            请求回调
	 * @param operType
	 *            操作类型
	 */
	public HttpsAsyncTask(TLSReqListener listener, String operType) {
		this.listener = listener;
		this.operType = operType;
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled();
		if (listener != null) {
			listener.onReqCanceled(operType);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onReqStart();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onReqProcessing(values[0], operType);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		int conn_type = 1;
		String decodedResult = "";
		String transKey = "";
		String url = NetWorkConst.URL;
		String message = params[0];
		if (params.length > 1) {
			transKey = params[1];
		}
		if (url.startsWith("https")) {
			conn_type = 2;
		}
		try {
			// With a second parameter, the mac is the MD5 of message followed by transKey, turned
			// into hex by CommonMethods.bytesToHexString.
			if (transKey != null && !"".equals(transKey)) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update((message + transKey).getBytes());
				byte[] digest = md5.digest();
				String mac = CommonMethods.bytesToHexString(digest);
				url = url + "?mac=" + mac;
			}
			byte[] resultBytes = MyHttpsClient.httpsExcute(url, message.getBytes(), conn_type);
			decodedResult = new String(resultBytes);
			// Any failure leaves the empty string, which onPostExecute reports as an error.
			decodedResult = URLDecoder.decode(decodedResult, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return decodedResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null && result != null) {
			// Text after the last closing brace is dropped, so {"a":1}xyz becomes {"a":1}. A reply
			// with no brace becomes empty because lastIndexOf returns -1.
			String newString = result.substring(0, result.lastIndexOf("}") + 1);
			if (newString.contains("\\")) {
				newString = newString.replace("\\", "");
			}
			if(newString==null||"".equals(newString)||newString.trim().length()==0 ){
				listener.onReqError("服务器返回无效！", operType);
			}else{
				listener.onReqSucceeded(newString, operType);
			}
		} 
	}
}
