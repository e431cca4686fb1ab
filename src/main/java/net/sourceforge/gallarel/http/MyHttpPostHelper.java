/*
 * Turns a map of form fields into a URL-encoded request body in the given charset. Fields appear
 * in the map's iteration order, and an unknown charset throws UnsupportedEncodingException.
 */
package net.sourceforge.gallarel.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * POST 请求参数的构造
 */
public final class MyHttpPostHelper {

	private MyHttpPostHelper() {
	}

	/**
	 * 把参数表编码成表单实体
	 */
	public static UrlEncodedFormEntity buildUrlEncodedFormEntity(Map<String, String> params,
			String charset) throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return new UrlEncodedFormEntity(pairs, charset);
	}
}
