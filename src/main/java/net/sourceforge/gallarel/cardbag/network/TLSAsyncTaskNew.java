/*
 * Downloads one file over HTTP on a background thread and reports the outcome to an OperCallback
 * on the UI thread. doInBackground runs executeDownload only when operType is "download".
 * executeDownload checks for status 200, takes the entity length and hands the stream to download,
 * which writes it to Constants.DIR_DOWNLOAD plus fileName. The shared returnCodeAndContent array
 * starts as code 999 with empty content. It is changed to 200 only when a download completes, so
 * onPostExecute always has a code it can parse and pass on.
 */
package net.sourceforge.gallarel.cardbag.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.sourceforge.gallarel.commons.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 非会话密钥下载方式
 */
public class TLSAsyncTaskNew extends AsyncTask<String, Integer, String[]> {

	private static final String TAG = "TLSAsyncTaskNew";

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

	private String fileName;

	/**
	 * Index 0 holds the status code as text and index 1 the content; for downloads the content
	 * stays empty.
	 */
	private String[] returnCodeAndContent = { String.valueOf(999), "" };

	// 长度未知时下载大小为估算值，不能用于判断下载是否完整
	private boolean sizeGuessed;

	public TLSAsyncTaskNew(String operType, String fileName, Context context,
			OperCallback operCallback) {
		super();
		this.operType = operType;
		this.fileName = fileName;
		this.operCallback = operCallback;
	}

	public TLSAsyncTaskNew(String operType, Context context,
			OperCallback operCallback) {
		this(operType, "", context, operCallback);
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Any other operType skips the network entirely, and the default 999 result is returned.
		if ("download".equals(operType)) {
			try {
				returnCodeAndContent = executeDownload(params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return returnCodeAndContent;
	}

	@Override
	public void onPostExecute(String[] result) {
		operCallback.onHttpResponse(operType, Integer.parseInt(result[0]),
				result[1]);
	}

	public String[] executeDownload(String url) throws Exception {
		HttpResponse resp = HttpUtils.execute(url);
		if (resp != null) {
			int returnCode = resp.getStatusLine().getStatusCode();
			if (returnCode == HttpStatus.SC_OK) {
				long totalSize = resp.getEntity().getContentLength();
				Log.e("====>download", "totalSize =" + totalSize);
				// A length of -1 means the response carried no Content-Length. A fixed estimate
				// then stands in for progress logging only, and sizeGuessed makes download accept
				// whatever length arrives.
				if (totalSize == -1) {
					// 估字节数
					totalSize = 3626581;
					sizeGuessed = true;
				}
				InputStream ins = resp.getEntity().getContent();
				boolean result = download(ins, totalSize);
				Log.e("====>download", "result =" + result);
				if (result) {
					returnCodeAndContent[0] = String.valueOf(HttpStatus.SC_OK);
				}
			}
		}
		return returnCodeAndContent;
	}

	private boolean download(InputStream in, long totalSize) {
		boolean flag = false;
		try {
			OutputStream out = null;
			int size = 0;
			File file = new File(Constants.DIR_DOWNLOAD);
			if (!file.exists()) {
				file.mkdirs();
			}
			out = new FileOutputStream(Constants.DIR_DOWNLOAD + fileName);
			byte[] buff = new byte[1024 * 3]; // buff用于存放循环读取的临时数据
			int rc = 0;
			while ((rc = in.read(buff, 0, 1024 * 3)) > 0) {
				out.write(buff, 0, rc); // 将buff中的内容写到文件中
				size += rc; // 计算已下载字节数
				// This is the percentage of totalSize read so far and is only logged. For example,
				// 6144 of 12288 bytes gives 50.
				int process = (int) ((float) size / totalSize * 100);
				Log.e("====>download", "process =" + process);
			}
			out.flush();
			out.close();
			in.close();
			Log.e("====>download", "size =" + size);
			Log.e("====>download", "totalSize =" + totalSize);
			// An exact byte count is required unless the size was guessed. A short read or any
			// exception returns false, which leaves the result code at 999.
			if (size == totalSize || sizeGuessed) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
