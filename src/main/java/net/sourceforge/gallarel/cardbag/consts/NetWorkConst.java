/*
 * Back-end base URL, taken from system property gallarel.server.url or a local default; tests
 * overwrite it.
 */
package net.sourceforge.gallarel.cardbag.consts;

public class NetWorkConst {
	/** 后台地址，默认指向本机的后台服务，可由调用方改为其他地址 */
	public static String URL = System.getProperty("gallarel.server.url", "http://127.0.0.1:18080/");
}
