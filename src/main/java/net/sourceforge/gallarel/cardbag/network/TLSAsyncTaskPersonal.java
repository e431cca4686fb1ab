/*
 * Sends one encrypted request to the /sp_tsm/http/app endpoint on a background thread and reports
 * the decrypted reply to an OperCallback. doInBackground passes host, port and request message to
 * executeNonDownload. That method turns the bytes from getHttpResponseByHttp into a hex result
 * with code 200, or sets 888 or 999 on failure. getHttpResponseByHttp first calls
 * getSessionKeyIdByHttp, which stores a random session key and a server-issued id in static
 * SessionKeyConst fields that every instance shares. It then wraps the request in an F4 block,
 * encrypts it with that key, sends it with the id, and decrypts and strips the F4 of the reply.
 */
package net.sourceforge.gallarel.cardbag.network;

import android.content.Context;
import android.os.AsyncTask;

import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.commons.PhoneUtil;
import net.sourceforge.gallarel.commons.SecurityUtil;
import net.sourceforge.gallarel.http.MyHttpsClient;
import net.sourceforge.gallarel.session.consts.SessionKeyConst;
import net.sourceforge.gallarel.session.util.HttpMsgUtil;
import net.sourceforge.gallarel.session.util.SessionKeyUtil;

import org.apache.http.HttpStatus;

public class TLSAsyncTaskPersonal extends AsyncTask<String, Integer, String[]> {

	private static final String TAG = "TLSAsyncTaskPersonal";

	/**
	 * 每次网络操作回调的操作类型
	 */
	public interface OperCallback {
		public void onHttpResponse(String operType, int returnCode,
				Object content);
	}

	// 操作回调
	private OperCallback operCallback;

	// 操作类型
	private String operType = null;

	private Context context;

	/**
	 * Index 0 holds the status code as text and index 1 the hex payload. The code stays 999 unless
	 * a step below overwrites it.
	 */
	private String[] returnCodeAndContent = { String.valueOf(999), "" };

	/**
	 * appAid and seResponse are read only when operType is "2", to build the personal request
	 * data.
	 */
	private String appAid;
	private String seResponse;

	public TLSAsyncTaskPersonal(String operType, Context context,
			OperCallback operCallback, String appAid, String seResponse) {
		super();
		this.operType = operType;
		this.context = context;
		this.operCallback = operCallback;
		this.appAid = appAid;
		this.seResponse = seResponse;
	}

	@Override
	protected String[] doInBackground(String... params) {
		try {
			// params must hold host, port and request message in that order. Fewer entries throw
			// here, the exception is caught, and the 999 default is returned.
			returnCodeAndContent = executeNonDownload(params[0], params[1],
					params[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnCodeAndContent;
	}

	@Override
	public void onPostExecute(String[] result) {
		operCallback.onHttpResponse(operType, Integer.parseInt(result[0]),
				result[1]);
	}

	/**
	 * 通用（不下载）
	 * 
	 * @param host
	 * @param port
	 * @param requestMsg
	 * @return
	 */
	public String[] executeNonDownload(String host, String port, String requestMsg) {
		try {
			byte[] returnBytes = getHttpResponseByHttp(host, port,  requestMsg);
			if (returnBytes != null) {
				returnCodeAndContent[0] = String.valueOf(HttpStatus.SC_OK);
				returnCodeAndContent[1] = Converts.bytesToHex(returnBytes);
			} else {
				// A null result while the id is still the sentinel "00000000" means the session
				// could not be set up, and this is reported as 888. A null result once an id
				// exists is reported as 999.
				if ("00000000".equals(SessionKeyConst.sessionKeyId)) {
					returnCodeAndContent[0] = String.valueOf(888);
				} else {
					returnCodeAndContent[0] = String.valueOf(999);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnCodeAndContent;
	}

	/**
	 * 获取SessionKey的ID<br>
	 * 
	 * @param url
	 * @param connType
	 */
	private void getSessionKeyIdByHttp(String url, int connType) {
		// Does nothing once SessionKeyConst.sessionKeyId differs from the sentinel. The session is
		// therefore set up once and then reused by every later task in the process.
		if ("00000000".equals(SessionKeyConst.sessionKeyId)) {
			// 生成随机SessionKey
			String sk = SessionKeyUtil.generateHexRand(16);
			// The random key is stored before the request goes out, so it is already in place to
			// encrypt F4 data once an id is accepted.
			SessionKeyConst.sessionKey = sk;
			// 将SessionKey、应用认证信息用服务端公钥加密
			String sessionKeyStr = SessionKeyUtil.generateRSA("", sk, 0, 1);
			byte[] sessionKey = CommonMethods.str2bytes(sessionKeyStr);
			// 根据密钥、应用等信息，构造获取密钥的请求报文
			byte[] request = HttpMsgUtil.buildGetSessionKeyRequest(sessionKey);
			String requestMsg = CommonMethods.bytesToHex(request);

			LogUtil.e(TAG, "sessionKeyId requestMsg: " + requestMsg);
			int attemptTimes = 0;
			// 尝试获取密钥，最多获取3次，直到获取到正确的密钥为止
			for (; attemptTimes < 3; attemptTimes++) {
				try {
					byte[] resultBytes = MyHttpsClient.sessionHttpsExecute(url,
							requestMsg, connType);
					String resultStr = new String(resultBytes);
					// A valid reply is exactly 24 hex characters: F1 (2), left id (8), right id
					// (8), F4 (2), F5 (2) and F6 (2).
					if (resultStr != null && resultStr.length() == 24) {
						// 解析返回内容
						int index = 0;
						String f1 = resultStr.substring(index, index + 2);
						index += 2;
						String sessionKeyIdLeftStr = resultStr.substring(index,
								index + 8);
						index += 8;
						String sessionKeyIdRightStr = resultStr.substring(
								index, index + 8);
						index += 8;
						String f4 = resultStr.substring(index, index + 2);
						index += 2;
						String f5 = resultStr.substring(index, index + 2);
						index += 2;
						String f6 = resultStr.substring(index, index + 2);
						index += 2;

						// 判断请求F1为 02(固定)，F6为 03(固定)，F4为 00
						if ("02".equals(f1) && "03".equals(f6)
								&& "00".equals(f4)) {
							// 将左32位会话ID对应的内容作为sessionKeyId
							String sessionKeyId = sessionKeyIdLeftStr;
							// Only the left eight hex characters are stored as the id, and the
							// method returns at once without further attempts.
							SessionKeyConst.sessionKeyId = sessionKeyId;
							return;
						}
					}
					if ("00000000".equals(SessionKeyConst.sessionKeyId)) {
					}
					// 本次获取sessionKeyId失败，会继续循环，重新尝试获取密钥
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
	}

	/**
	 * 发送HTTP请求并解析返回的F4数据
	 * 
	 * @param host
	 * @param port
	 * @param requestMsg
	 * @return 解析后的F4数据，失败时为null
	 */
	private byte[] getHttpResponseByHttp(String host, String port, String requestMsg) {
		byte[] returnBytes = null;
		String url = "http://" + host +":"+ port + "/sp_tsm/http/app";
		LogUtil.e(TAG, "url： " + url);
		LogUtil.e(TAG, "request msg： " + requestMsg);
		try {
			boolean isHttps = url.startsWith("https");

			// 2: HTTPS, 1: HTTP
			int connType;
			if (isHttps) {
				connType = 2;
			} else {
				connType = 1;
			}

			// 若本地无保存的SessionKey，需要先请求网络，获取SessionKey，然后发送本次请求
			getSessionKeyIdByHttp(url, connType);
			// If no id was obtained, null is returned without sending the business request.
			if ("00000000".equals(SessionKeyConst.sessionKeyId)) {
				return returnBytes;
			}

			String requestType = "";
			String requestMsgTemp = "";
			// Only operType "2" builds a personal request body with request type "02". Any other
			// operType sends an F4 whose type and data are both empty.
			if ("2".equals(operType)) {
				requestType = "02";
				String imei = PhoneUtil.getImei(context);
				byte[] personalRequestBytes = HttpMsgUtil
						.buildPersonalRequestData(appAid,
								SessionKeyConst.bizRequestIdentifyStr,
								imei,
								seResponse);
				requestMsgTemp = SecurityUtil.bytesToHexString(personalRequestBytes);
			}
			byte[] msgF4Data = HttpMsgUtil.buildHttpF4(requestType, requestMsgTemp);
			String f4Data = SecurityUtil.bytesToHexString(msgF4Data);
			LogUtil.e(TAG, "sessionKeyId request F4 data: " + CommonMethods.bytesToHex(msgF4Data));

			// The F4 hex is padded by padding80 and encrypted under the stored session key. The
			// reply is later passed through the same call with 1 to decrypt it.
			String requestDataEncryptStr = SecurityUtil.desecb(
					SessionKeyConst.sessionKey,
					SecurityUtil.padding80(f4Data),
					0);
			LogUtil.e(TAG, "F4 data after 3des ecb: " + requestDataEncryptStr);
			LogUtil.e(TAG, "F4 data after 3des ecb length: " + requestDataEncryptStr.length());
			byte[] sessionId = CommonMethods.str2bytes(SessionKeyConst.sessionKeyId);
			
			LogUtil.e(TAG, "sessionKeyId request sessionKeyId: " + CommonMethods.bytesToHex(sessionId));
			
			// buildHttpData combines the session id bytes with the encrypted F4 bytes, and the
			// combined result is sent as hex.
			byte[] httpRequestData = HttpMsgUtil.buildHttpData(
					sessionId,
					CommonMethods.str2bytes(requestDataEncryptStr));
			String httpRequestDataStr = CommonMethods.bytesToHex(httpRequestData);
			LogUtil.e(TAG, "sessionKeyId request httpRequestDataStr: "
					+ httpRequestDataStr);
			byte[] resultBytes = MyHttpsClient.sessionHttpsExecute(url,
					httpRequestDataStr, connType);
			String resultStr = new String(resultBytes);
			LogUtil.e(TAG, "sessionKeyId request response: " + resultStr);
			// 解析返回内容
			String f4Result = "";
			// The reply layout in hex is F1 (2 chars), session id (8), F4 byte length (8), F4
			// (length × 2), F5 (2) and F6 (2). For example, a length field of 00000010 means 16
			// bytes, so F4 takes the next 32 characters.
			if (resultStr != null && resultStr.length() > 0) {
				int index = 0;
				String f1 = resultStr.substring(index, index + 2);
				// F1
				index += 2;
				String sessionId1 = resultStr.substring(index, index + 8)
						.toUpperCase();
				// 4字节，会话ID
				index += 8;
				String totalBytesStr = resultStr.substring(index, index + 8);
				// 4个字节
				index += 8;
				int totalBytes = Integer.parseInt(totalBytesStr, 16);
				String f4 = resultStr.substring(index, index + totalBytes * 2); // 乘2，将字节数转成HEX形式的长度
				// F4
				index += totalBytes * 2;
				String f5 = resultStr.substring(index, index + 2);
				index += 2;
				String f6 = resultStr.substring(index, index + 2);
				index += 2;
				// F1 为固定值 02，F6 为固定值 03，且 sessionKeyId 与本次请求一致时才取用F4
				if ("02".equals(f1) && "03".equals(f6)
						&& sessionId1.equals(SessionKeyConst.sessionKeyId)) {
					// F4 is kept only when F1 is 02, F6 is 03 and the echoed id, upper-cased,
					// equals the stored id. Otherwise f4Result stays empty but is still passed to
					// decryption below.
					f4Result = f4;
					LogUtil.e(TAG, "sessionKeyId request response F4 before desecb: " + f4Result);
				}
			}
			// 解析F4
			String f4ResultAfterDesecb = SecurityUtil.desecb(
					SessionKeyConst.sessionKey, f4Result, 1);
			LogUtil.e(TAG, "sessionKeyId request response F4 after desecb： " + f4ResultAfterDesecb);
			String f4ResultAfterDesecbUnpadding = SecurityUtil.unPadding80(f4ResultAfterDesecb);//去除80
			LogUtil.e(TAG, "sessionKeyId request response F4 after desecb unpadding： " + f4ResultAfterDesecbUnpadding);
			// 按长度标识去除F4头部
			int f4DataLen = 0;
			// The first decrypted byte decides how long the F4 header is, and the header is
			// removed by a fixed count of hex characters: 28 after 81, 30 after 82, 32 after 83
			// and 26 otherwise.
			if (f4ResultAfterDesecbUnpadding.startsWith("81")) {
				String f4HeaderLenStr = f4ResultAfterDesecb.substring(2, 4);
				int f4HeaderLen = Integer.parseInt(f4HeaderLenStr,16);
				LogUtil.e(TAG, "f4HeaderLen: " + f4HeaderLen);
				f4DataLen = f4HeaderLen - 4 - 8 - 12;
				f4ResultAfterDesecbUnpadding = f4ResultAfterDesecbUnpadding.substring(28);
				
			} else if (f4ResultAfterDesecbUnpadding.startsWith("82")) {
				f4ResultAfterDesecbUnpadding = f4ResultAfterDesecbUnpadding.substring(30);
				
			} else if (f4ResultAfterDesecbUnpadding.startsWith("83")) {
				f4ResultAfterDesecbUnpadding = f4ResultAfterDesecbUnpadding.substring(32);
			} else {
				f4ResultAfterDesecbUnpadding = f4ResultAfterDesecbUnpadding.substring(26);
			}
			LogUtil.e(TAG, "sessionKeyId request response F4 after parse： " + f4ResultAfterDesecbUnpadding);
			// What remains after the header is turned into bytes by str2bytes. Any exception while
			// parsing, including one from a reply that is too short, leaves returnBytes null.
			returnBytes = CommonMethods.str2bytes(f4ResultAfterDesecbUnpadding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBytes;
	}
}
