/*
 * Downloads one URL on a background thread into Constants.DIR_DOWNLOAD plus the given file name,
 * and reports the outcome to an OperCallback on the UI thread. doInBackground passes params[0] to
 * executeDownload, which fetches it with HttpUtils.execute and, on status 200, streams the body
 * through download. onPostExecute gives the callback the operation tag, the code from the first
 * array slot and the second slot, which stays empty. The code is 200 only when the file was fully
 * written; otherwise it is 999.
 */
package net.sourceforge.gallarel.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.sourceforge.gallarel.cardbag.network.HttpUtils;
import net.sourceforge.gallarel.commons.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

@SuppressLint("NewApi")
public class DownLoadAsyncTask extends AsyncTask<String, Integer, String[]> {
    private static final String TAG = "HttpsAsyncTask";
    private OperCallback operCallback;  // 回调函数
    private String operType;  // 操作标识符
    private String fileName;  // 文件名称
    private Context context;
    
    /**
     * 作为task返回值，大小为2
     * 第1个元素表示http请求返回值
     * 第2个元素表示http请求返回结果
     */
    private String[] returnCodeAndContent = {
    		String.valueOf(999),
    		""};
    public DownLoadAsyncTask(String operType, String fileName, Context context, OperCallback operCallback) {
    	this.operCallback = operCallback;
    	this.operType = operType;
    	this.fileName = fileName;
    	this.context = context;
    }

    protected void onCancelled(String operType) {
	super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
	super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
	super.onProgressUpdate(values);
    }

    @Override
    protected String[] doInBackground(String... params) {
    	String[] codeAndContent;
	try {
		codeAndContent =  executeDownload(params[0]);
	} catch (Exception e) {
		e.printStackTrace();
		// Falls back to the shared array, which still reads 999 unless download had already
		// succeeded.
		codeAndContent = returnCodeAndContent;
	}
    	return codeAndContent;
    }

    @Override
    protected void onPostExecute(String[] result) {
	super.onPostExecute(result);
	// result[0] only ever holds "999" or "200", so parseInt succeeds here.
	operCallback.onHttpResponse(operType, Integer.parseInt(result[0]), result[1]);
    }
    
    /**
     * 发送http请求 
     * @param url 下载地址
     * @throws Exception 
     */
    public String[] executeDownload(String url) 
        		throws Exception {
                    HttpResponse response = HttpUtils.execute(url);
                    if (response != null) {
            			int returnCode = response.getStatusLine().getStatusCode();
                    	// A null response or any status other than 200 returns the array
                    	// untouched, so the callback sees 999.
                    	if (returnCode == HttpStatus.SC_OK) {
                    		long totalSize = response.getEntity().getContentLength();
                    		InputStream in = response.getEntity().getContent();
                    		if (download(in, totalSize)) {
                    			returnCodeAndContent[0] = String.valueOf(200);
                    		}
                    	} 
                    }
                    return returnCodeAndContent;
	}

	private boolean download(InputStream in, long totalSize) {
		boolean flag = false;
		try {
			int size = 0;
			File file = new File(Constants.DIR_DOWNLOAD);
			if(!file.exists()){
				file.mkdirs();
			}
			OutputStream out = new FileOutputStream(Constants.DIR_DOWNLOAD + fileName);
			// Copies in 3072-byte chunks until read reports the end of the stream.
			int buffCount = 3 * 1024;
			byte buff[] = new byte[buffCount];
			int n;
			while ((n = in.read(buff, 0, buffCount)) > 0) {
				out.write(buff, 0, n);
				size += n;
			}
			out.flush();
			out.close();
			in.close();
			// A content length of -1 means the server sent none, and that counts as success.
			// Otherwise the byte count must match, e.g. 10240 bytes read against a Content-Length
			// of 10240. Any exception, including failing to create the file, leaves false.
			if (size == totalSize || totalSize < 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

    // 回调接口
    public interface OperCallback {
    	void onHttpResponse(String operType, int code, Object msg);
    }
}
