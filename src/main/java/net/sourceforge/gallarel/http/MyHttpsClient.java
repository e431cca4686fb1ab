/*
 * Sends a POST request with a given body over HTTP or HTTPS and returns the response body as a
 * byte array. getNewHttpClient builds the client for the TYPE_HTTPS path, and both execute methods
 * call it; they differ in the body type they accept and in how the TYPE_HTTP client is set up.
 * After the request, both check the status code and then read the body, either into an array sized
 * by the declared content length or, when that length is unknown, in chunks gathered through
 * ByteArrayBuilder. The shared TIMEOUT value is read each time a client is configured.
 */
package net.sourceforge.gallarel.http;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MyHttpsClient { 
	
	
	/**
	 * Values for the type argument of both execute methods; any other value makes neither execute
	 * method pick a client.
	 */
	public static final int TYPE_HTTP=1;
	public static final int TYPE_HTTPS=2;
	
	/**
	 * Milliseconds used as the connection timeout, and also as the socket read timeout in the
	 * TYPE_HTTP branch of httpsExcute. It is mutable and read when each client is set up, so a
	 * change affects only clients built afterwards.
	 */
	public static int TIMEOUT=30000;

	/**
	 * Creates a new client on each call with HTTP/1.1, a UTF-8 content charset and a connection
	 * timeout of TIMEOUT. It routes http to port 80 with plain sockets and https to port 443 with
	 * the default SSL socket factory. If any step throws, it falls back to a DefaultHttpClient
	 * with default settings, so the result is never null.
	 */
	public static HttpClient getNewHttpClient() { 
		DefaultHttpClient client = null;
		try { 
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory(); 
			// Browser-compatible verification accepts a wildcard in the certificate's host name,
			// as browsers do.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER); 
			HttpParams params = new BasicHttpParams(); 
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8); 
			// Only the connection timeout is set here; no socket read timeout is configured on
			// this client.
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			SchemeRegistry registry = new SchemeRegistry(); 
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
			registry.register(new Scheme("https", sf, 443)); 
			// A thread-safe connection manager lets the returned client be used from several
			// threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry); 
			client= new DefaultHttpClient(ccm, params);
		} catch (Exception e) { 
			// Reached on any configuration failure; this client lacks the scheme registry and
			// timeout set above.
			client = new DefaultHttpClient(); 
		} 
		return client;
	} 


	  /**
	   * Posts msg as the raw request body. type selects the client: TYPE_HTTP uses connect and
	   * read timeouts of TIMEOUT, and TYPE_HTTPS uses getNewHttpClient. Returns the response body,
	   * or null for an unrecognised type or a 304 reply. Any other error status, a body cut short
	   * or a failed read throws IOException.
	   */
	  public static byte[] httpsExcute(String url ,byte[] msg,int type) throws Exception{
		    
	    	 HttpResponse hResponse=null;
	    	 HttpPost httpPost = new HttpPost(url);
	         httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
	         httpPost.addHeader("charset", "UTF-8");
	         Map<String, String> params=new HashMap<String, String>();
	         // The raw msg bytes become the entire request body; the form headers above do not
	         // alter them.
	         ByteArrayEntity myentity=new ByteArrayEntity(msg);
	         MyHttpPostHelper.buildUrlEncodedFormEntity(params, HTTP.UTF_8);
	         httpPost.setEntity(myentity);

	 		switch (type) {
			case TYPE_HTTP: {
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		        // A fresh client per request with both connect and read timeouts of TIMEOUT,
		        // whereas the HTTPS path sets only the connect timeout.
		        hResponse = new DefaultHttpClient(httpParams).execute(httpPost);
			break;
			}
			case TYPE_HTTPS:
				hResponse=getNewHttpClient().execute(httpPost);
			break;

			default:
				break;
			}
	 		
	 		if(hResponse==null)
	 			return null;
	 		
	 		hResponse.setHeader("Cache-Control", "no-cache");
	 		StatusLine status =hResponse.getStatusLine();
	        // Only 200 goes on to read the body. For example, a 404 reply with reason Not Found
	        // throws "HTTP error: Not Found CODE:404".
	        switch (status.getStatusCode()) {
	            case HttpURLConnection.HTTP_OK:
	                break;
	            case HttpURLConnection.HTTP_NOT_MODIFIED:
	            	return null;
	            default:
	                throw new IOException("HTTP error: " + status.getReasonPhrase()+" CODE:"+status.getStatusCode());
	        }
	        byte[] bytes=null;
	        final HttpEntity entity = hResponse.getEntity();
	        if (entity != null) {
	            try {
	                // getContentLength returns a long that is negative when the length is unknown;
	                // after the cast, only a positive value takes the fixed-size path, and zero or
	                // a negative value goes to the chunked path.
	                int count = (int)entity.getContentLength();
	                if(count>0)
	                {
	                    bytes = new byte[count];
	                    InputStream is = entity.getContent();
	                    int remaining = count;
	                    try {
	                        // read may return fewer bytes than requested, so each pass writes at
	                        // offset count-remaining until the array is full; with count 1000 and
	                        // reads of 600 and 400, the second read writes at offset 600.
	                        while (remaining > 0) {
	                            final int n = is.read(bytes, count-remaining ,remaining);
	                            if (n == -1)
	                                throw new EOFException("Body ended " + remaining + " bytes short");
	                            remaining -= n;
	                        }
	                    } finally {
	                        try {
	                            // Closing in finally releases the stream even when the
	                            // EOFException is thrown; a failure to close is only logged.
	                            is.close();
	                        } catch (IOException e) {
	                            Log.e("cmcc_dps", "Error closing input stream: " + e.getMessage());
	                        }
	                    }
	                    
	                }else{
	                    // Unknown length: read in chunks, then join them into one array
	                    ByteArrayBuilder dataBuilder = new ByteArrayBuilder();
	                    // The 8192-byte buffer is reused: once at least half of it (4096 bytes)
	                    // holds data, those bytes are handed to dataBuilder and filling restarts
	                    // at offset 0.
	                    bytes = new byte[8192];
	                    int total = 0;
	                    InputStream is = entity.getContent();
	                    int result = 0;
	                    int offset = 0;
	                    int bytesRemaining = bytes.length;
	                    int nextChunkThreshold = bytesRemaining / 2;
	                    try {
	                        while (true) {
	                            // Tests the previous read's result, so the loop ends one pass
	                            // after end of stream, once the assembly below has run.
	                            if (result == -1)
	                                break;
	                            result = is.read(bytes, offset, bytesRemaining);
	                            if (result != -1) {
	                                Log.d("cmcc_dps", "################result:" + result);
	                                bytesRemaining -= result;
	                                offset += result;
	                            }
	                            // For instance, reads of 3000 and then 2000 bytes leave 5192 and
	                            // then 3192 bytes free; only the second drops to the 4096
	                            // threshold, so 5000 bytes are appended together. At end of stream
	                            // whatever is buffered is appended, even zero bytes.
	                            if (result == -1 || bytesRemaining <= nextChunkThreshold) {
	                                dataBuilder.append(bytes, 0, offset);
	                                bytesRemaining = bytes.length;
	                                offset = 0;
	                            }
	                            // At end of stream the chunks are copied in order into one array
	                            // of getByteSize bytes, with total as the running write offset; an
	                            // empty body gives an empty array, not null.
	                            if (result == -1) {
	                                int byteSize = dataBuilder.getByteSize();
	                                if (byteSize > 0) {
	                                    byte[] data = new byte[byteSize];
	                                    for (ByteArrayBuilder.Chunk c = dataBuilder
	                                            .getFirstChunk(); c != null; c = dataBuilder
	                                            .getFirstChunk()) {
	                                        if (c.mLength != 0) {
	                                            System.arraycopy(c.mArray, 0, data, total, c.mLength);
	                                            total += c.mLength;
	                                        }
	                                        // The loop asks getFirstChunk again after each release
	                                        // and stops when it returns null.
	                                        c.release();
	                                    }
	                                    bytes = data;
	                                } else {
	                                    bytes = new byte[0];
	                                }
	                            }
	                        }
	                    } finally {
	                        try {
	                            is.close();
	                        } catch (IOException e) {
	                            Log.e("cmcc_dps","Error closing input stream: " + e.getMessage());
	                        }
	                    }
	                }
	            } catch (IllegalStateException e) {
	                // The exception is printed but not rethrown, so the method returns bytes in
	                // whatever state reading left it.
	                e.printStackTrace();
	            } catch (IOException e) {
	                // IOExceptions, including the EOFException for a short body, reach the caller
	                // after the finally block runs.
	                throw e;
	            }finally {
	                if (entity != null) {
	                    try {
	                        // Runs whether reading succeeded or failed, so the entity's content is
	                        // consumed and its resources released; a failure here is only printed.
	                        entity.consumeContent();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                      }
	                 }
	        }
	    }
	 		// null when the response had no entity, otherwise the body bytes.
	 		return bytes;
	}
	
	  /**
	   * Follows the same request, status and reading steps as httpsExcute, but msg is a string
	   * sent as UTF-8, and TYPE_HTTP uses a DefaultHttpClient with default settings instead of the
	   * TIMEOUT values. A 304 reply returns null and any other non-200 status throws IOException.
	   */
	  public static byte[] sessionHttpsExecute(String url ,String msg,int type) throws Exception{
		    
	    	 HttpResponse hResponse=null;
	    	 HttpPost httpPost = new HttpPost(url);
	         httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
	         httpPost.addHeader("charset", "UTF-8");
	         // StringEntity encodes msg as UTF-8 to form the request body.
	         StringEntity myEntity=new StringEntity(msg,"UTF-8");
	         httpPost.setEntity(myEntity);

	 		switch (type) {
			case TYPE_HTTP:
		        // No params are passed, so this client uses the library's default timeouts rather
		        // than TIMEOUT.
		        hResponse = new DefaultHttpClient().execute(httpPost);
			break;
			case TYPE_HTTPS:
				hResponse=getNewHttpClient().execute(httpPost);
			break;

			default:
				break;
			}
	 		
	 		hResponse.setHeader("Cache-Control", "no-cache");
	 		StatusLine status =hResponse.getStatusLine();
	        switch (status.getStatusCode()) {
	            case HttpURLConnection.HTTP_OK:
	                break;
	            case HttpURLConnection.HTTP_NOT_MODIFIED:
	            	return null;
	            default:
	                throw new IOException("HTTP error: " + status.getReasonPhrase()+" CODE:"+status.getStatusCode());
	        }
	        byte[] bytes=null;
	        final HttpEntity entity = hResponse.getEntity();
	        if (entity != null) {
	            try {
	                // Same length rule as in httpsExcute: only a positive declared length uses the
	                // fixed-size array.
	                int count = (int)entity.getContentLength();
	                if(count>0)
	                {
	                    bytes = new byte[count];
	                    InputStream is = entity.getContent();
	                    int remaining = count;
	                    try {
	                        while (remaining > 0) {
	                            final int n = is.read(bytes, count-remaining ,remaining);
	                            if (n == -1)
	                                throw new EOFException("Body ended " + remaining + " bytes short");
	                            remaining -= n;
	                        }
	                    } finally {
	                        try {
	                            is.close();
	                        } catch (IOException e) {
	                            Log.e("cmcc_dps", "Error closing input stream: " + e.getMessage());
	                        }
	                    }
	                    
	                }else{
	                    // Unknown length: read in chunks, then join them into one array
	                    ByteArrayBuilder dataBuilder = new ByteArrayBuilder();
	                    // Same chunked assembly as in httpsExcute: the 8192-byte buffer is flushed
	                    // to dataBuilder at 4096 buffered bytes or at end of stream.
	                    bytes = new byte[8192];
	                    int total = 0;
	                    InputStream is = entity.getContent();
	                    int result = 0;
	                    int offset = 0;
	                    int bytesRemaining = bytes.length;
	                    int nextChunkThreshold = bytesRemaining / 2;
	                    try {
	                        while (true) {
	                            if (result == -1)
	                                break;
	                            result = is.read(bytes, offset, bytesRemaining);
	                            if (result != -1) {
	                                Log.d("cmcc_dps", "################result:" + result);
	                                bytesRemaining -= result;
	                                offset += result;
	                            }
	                            if (result == -1 || bytesRemaining <= nextChunkThreshold) {
	                                dataBuilder.append(bytes, 0, offset);
	                                bytesRemaining = bytes.length;
	                                offset = 0;
	                            }
	                            if (result == -1) {
	                                int byteSize = dataBuilder.getByteSize();
	                                if (byteSize > 0) {
	                                    byte[] data = new byte[byteSize];
	                                    for (ByteArrayBuilder.Chunk c = dataBuilder.getFirstChunk(); c != null; c = dataBuilder.getFirstChunk()) {
	                                        if (c.mLength != 0) {
	                                            System.arraycopy(c.mArray, 0, data, total, c.mLength);
	                                            total += c.mLength;
	                                        }
	                                        c.release();
	                                    }
	                                    // The joined array replaces the 8192-byte buffer as the
	                                    // result.
	                                    bytes = data;
	                                } else {
	                                    bytes = new byte[0];
	                                }
	                            }
	                        }
	                    } finally {
	                        try {
	                            is.close();
	                        } catch (IOException e) {
	                            Log.e("cmcc_dps", "Error closing input stream: " + e.getMessage());
	                        }
	                    }
	                }
	                
	            } catch (IllegalStateException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                // Propagates read failures, including a body shorter than its declared length.
	                throw e;
	            }finally {
	                if (entity != null) {
	                    try {
	                        // Runs on success and on failure alike, so the response entity is
	                        // always consumed before returning or throwing.
	                        entity.consumeContent();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                      }
	                 }
	        }
	    }
	 		return bytes;
	}


}
