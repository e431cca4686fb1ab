/*
 * Collects the RSA key material, the session-key state and the fixed codes used by the session-key
 * and message utilities. sessionKeyId, sessionKey and bizRequestIdentifyStr are mutable statics
 * shared by the whole process: parsePersonalResData overwrites the request identifier, and
 * resetSessionKeyAndSessionKeyId restores the key and ID.
 */
package net.sourceforge.gallarel.session.consts;

/**
 * Every field is static, so the non-final ones are shared by every caller with no synchronization.
 */
public final class SessionKeyConst {

	public static final String TAG = "SessionKeyConst";
	
	/**
	 * 公钥模数
	 */
	public static final String RSA_PUBLIC_MODEL  = "B9028778C1A02BE6D89CC9128406D425246A60B9A5F604D0B1E3C7F9DDFAD1061DAA8DB08234E528B708F1A20B126FD7B04B93A2BD6255B042756F5AAB5AD6EE3A0A8C8815E2819A8E7F224D4E1E34F6B1F5BA30C822B17545362109EB29CC096FAC9384EA16A40978B7B4528C66028A60CCA104D6719735ACC45487F482775F";
	/**
	 * 私钥指数
	 */
	public static final String RSA_PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";
	
	public static final String RSA_PUBLIC_KEY = "";
	
	/**
	 * 会话密钥ID
	 */
	public static String sessionKeyId = "00000000";
	/**
	 * 会话密钥
	 */
	public static String sessionKey = "";
	/**
	 * 会话密钥ID有效长度
	 */
	public static final int SESSION_KEY_LEN = 16;
	/**
	 * 获取会话密钥返回数据长度
	 */
	public static final int SESSION_KEY_RES_LEN = 24;
	/**
	 * 业务请求标识
	 */
	public static String bizRequestIdentifyStr = "0000000000000000";

	/**
	 * 初始会话密钥ID
	 */
	public static final String DEFAULT_SESSION_KEY_ID = "00000000";
	
	/**
	 * 获取会话密钥成功
	 */
	public static final String GET_SESSION_KEY_ID_SUCCESS  = "00";
	/**
	 * 获取会话密钥失败
	 */
	public static final String GET_SESSION_KEY_ID_FAIL  = "11";
	
	/**
	 * 包头
	 */
	public static final String HTTP_DATA_F1_STR = "02";
	/**
	 * 包尾
	 */
	public static final String HTTP_DATA_F6_STR = "03";
	
}
