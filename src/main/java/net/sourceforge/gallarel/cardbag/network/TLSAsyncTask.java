/*
 * Background task that runs one network call and hands a {code, content} pair to OperCallback on
 * the UI thread. With operType "download" it fetches params[0] through HttpUtils, follows 302
 * redirects, and streams the body to Constants.DIR_DOWNLOAD plus fileName. Any other operType
 * sends params[2] to host params[0] and port params[1], through SocketUtils.execute for "99" and
 * through TLSClientImpl otherwise, and returns the reply as hex. The pair starts as {"999", ""},
 * so 999 means failure unless a step overwrites it.
 */
package net.sourceforge.gallarel.cardbag.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.sourceforge.gallarel.commons.Constants;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class TLSAsyncTask extends AsyncTask<String, Integer, String[]> {

	private static final String TAG = "TLSAsyncTask";
	private ProgressDialog progressDialog;
	private String operType = null;
	private Context context;
	/**
	 * Shared by both paths and changed in place; a redirect's recursive call returns this same
	 * array.
	 */
	private String[] returnCodeAndContent;
	private OperCallback operCallback;
	private String fileName;

	public interface OperCallback {
		public void onHttpResponse(String operType, int responseCode, Object result);
	}

	public TLSAsyncTask(String operType, String fileName, Context context,
			OperCallback operCallback) {
		this.returnCodeAndContent = new String[] { String.valueOf(999), "" };
		this.operType = operType;
		this.context = context;
		this.fileName = fileName;
		this.operCallback = operCallback;
	}
	
	public TLSAsyncTask(String operType, Context context, OperCallback operCallback) {
		this(operType, "", context, operCallback);
	}

	@Override
	public void onPreExecute() {
		return;
	}

	@Override
	protected String[] doInBackground(String... params) {
		if ("download".equals(operType)) {
			try {
				// An exception here is only printed, and the callback still receives whatever code
				// was set before it, 999 if none.
				returnCodeAndContent = executeDownload(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// The non-download path needs three parameters: host, port as text, and the payload.
			returnCodeAndContent = executeNonDownload(params[0], params[1], params[2]);
		}
		return returnCodeAndContent;
	}

	@Override
	public void onPostExecute(String[] result) {
		// For downloads, result[1] is never set, so the callback gets the empty content with the
		// code.
		operCallback.onHttpResponse(operType, Integer.parseInt(result[0]), result[1]);
	}

	public String[] executeDownload(String uri) throws Exception {
		HttpResponse response = HttpUtils.execute(uri);
		if (response != null) {
			int returnCode = response.getStatusLine().getStatusCode();
			if (returnCode == HttpStatus.SC_OK) {
				long totalSize = response.getEntity().getContentLength();
				InputStream inputStream = response.getEntity().getContent();
				if (download(inputStream, totalSize)) {
					returnCodeAndContent[0] = String.valueOf(HttpStatus.SC_OK) ;
				}
			} else if (returnCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header[] headers = response.getHeaders("Location");
				// Only the first Location header is followed, and each further 302 repeats this
				// step recursively.
				if (headers != null && headers[0] != null) {
					String newUri = headers[0].getValue();
					returnCodeAndContent = executeDownload(newUri);
				}
			}
		}
		return returnCodeAndContent;
	}

	public String[] executeNonDownload(String ipAddr, String port, String clientHello) {
		try {
			byte[] returnBytes;
			if("99".equals(operType)){
				returnBytes = SocketUtils.execute(ipAddr, Integer.parseInt(port),Converts.stringToBytes(clientHello));
			} else{
				// TLSClientImpl is set up once on first use; context must be a ContextWrapper,
				// otherwise the ClassCastException is caught below and the code stays 999.
				if(!(TLSClientImpl.isInitialized)) { TLSClientImpl.init((ContextWrapper) context); }
				returnBytes = TLSClientImpl.execute(ipAddr, Integer.parseInt(port), Converts.stringToBytes(clientHello));
			}
			if(returnBytes != null) {
				returnCodeAndContent[0] = String.valueOf(200);
				returnCodeAndContent[1] = Converts.bytesToHex(returnBytes);
			} else {
				returnCodeAndContent[0] = String.valueOf(999);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnCodeAndContent;
	}

	private boolean download(InputStream inputStream, long totalSize) {
		try {
			int len = 0;
			int size = 0;
			File file = new File(Constants.DIR_DOWNLOAD);
			if (!file.exists()) {
				file.mkdirs();
			}
			OutputStream outputStream = new FileOutputStream(
					Constants.DIR_DOWNLOAD + fileName);
			byte[] buff = new byte[3 * 1024];
			while (true) {
				len = inputStream.read(buff, 0, buff.length);
				if (len <= 0) {
					break;
				}
				outputStream.write(buff, 0, len);
				size += len;
				// Percent done is bytes so far over Content-Length, for example 1536 of 3072 gives
				// 50; when the length is unknown (-1) the value comes out negative.
				int process = (int) (((float) size / totalSize) * 100);
				publishProgress(new Integer[] { process, size, (int) totalSize });
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			// Succeeds when the byte count equals Content-Length or the length is unknown; with a
			// length of 10000 and a stream that stops at 8000 it returns false, and any exception
			// also returns false.
			return (size == totalSize || totalSize < 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
