/*
 * Holds one process-wide SSLContext for client-certificate TLS socket calls and sends
 * length-prefixed messages over it. init must run before execute. It loads the same BKS asset as
 * both key store and trust store, builds key and trust managers from them, and sets isInitialized.
 * execute opens a new socket for each call and writes the message length as eight hex digits (four
 * bytes) followed by the message. It then reads a four-byte length back, collects the response
 * body and closes everything.
 */
package net.sourceforge.gallarel.cardbag.network;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import net.sourceforge.gallarel.commons.LogUtil;

/**
 * 基于TLS的Socket客户端
 * 
 */
public class TLSClientImpl {
	
	
	public static AssetManager mAssetManager;
	public static SSLContext sslContext;
	private static final String CLIENT_AGREEMENT = "TLS";// 使用协议

	private static final String CLIENT_KEY_KEYSTORE = "BKS";// 密钥库类型
	private static final String CLIENT_KEY_MANAGER = "X509";// 密钥管理器
	private static final String CLIENT_KS_PASSWORD = "123456";// 密钥仓库密码
	
	private static final String CLIENT_TRUST_KEYSTORE = "BKS";// 信任库类型
	private static final String CLIENT_TRUST_MANAGER = "X509";// 信任管理器
	private static final String CLIENT_TRUST_KS_PASSWORD = "123456";// 信任库密码

	private static final String FILE_PATH = "android_client.bks";// 密钥文件放在Android项目的	assets

	private static final String TAG = "TLSClientImpl";

	/**
	 * 标识安全层是否已经初始化
	 */
	public static boolean isInitialized = false;

	/**
	 * 安全层初始化
	 * @param wrapper 
	 * @throws Exception
	 */
	public static void init(ContextWrapper wrapper) throws Exception {
		LogUtil.e("性能测试", "初始化SSLContext--开始");
		mAssetManager = wrapper.getAssets();
		sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
		KeyManagerFactory keyManagerFactory = null;// 密钥管理器
		TrustManagerFactory trustManagerFactory = null;// 信任管理器
		KeyStore keyStore = null;// 密钥库
		KeyStore trustKeyStore = null;// 信任库
		InputStream is = null;
		InputStream trustCrtis = null;
		keyManagerFactory = KeyManagerFactory
				.getInstance(CLIENT_KEY_MANAGER);
		trustManagerFactory = TrustManagerFactory
				.getInstance(CLIENT_TRUST_MANAGER);
		keyStore = KeyStore.getInstance(CLIENT_KEY_KEYSTORE);// 密钥库
		trustKeyStore = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);// 信任库
		is = mAssetManager.open(FILE_PATH);//加载密钥
		keyStore.load(is, CLIENT_KS_PASSWORD.toCharArray());// 加载密钥库
		is.close();
		// The same asset is opened a second time because each KeyStore.load reads from its own
		// stream.
		trustCrtis = mAssetManager.open(FILE_PATH);//加载证书
		trustKeyStore.load(trustCrtis,
				CLIENT_TRUST_KS_PASSWORD.toCharArray());// 加载信任库
		trustCrtis.close();
		keyManagerFactory.init(keyStore, CLIENT_KS_PASSWORD.toCharArray());// 初始化密钥管理器
		trustManagerFactory.init(trustKeyStore);// 初始化信任库管理器
		sslContext.init(keyManagerFactory.getKeyManagers(),
				trustManagerFactory.getTrustManagers(), null);// 初始化SSLContext
		isInitialized = true;
		LogUtil.e("性能测试", "初始化SSLContext--结束");
	}

	public static byte[] execute(String host, int port, byte[] msg)
			throws Exception {
		LogUtil.e("性能测试", "Socket连接--开始");
		SSLSocket sslSocket = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(host, port);
			if (sslSocket == null) {
				LogUtil.e(TAG, "通讯通道打开异常");
				return null;
			}
			// 設置readTimeOut
			sslSocket.setSoTimeout(30000);
			LogUtil.i(TAG, "客户端打开通讯连接,准备发送消息");
			// For example, a 300-byte message gives the prefix 0000012C, which is sent as the
			// bytes 00 00 01 2C before the body.
			String msgLength = Converts.Int2HexStr(msg.length, 8);

			LogUtil.d(TAG, "请求报文长度信息:" + msgLength);
			String sendMsg = Converts.bytesToHex(msg);
			sendMsg = msgLength + sendMsg;
			out = sslSocket.getOutputStream();
			out.write(Converts.hexToBytes(sendMsg));
			out.flush();
			LogUtil.i(TAG, "消息已正常发送,等待回复");
			in = sslSocket.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] msgLengthByte = new byte[4];
			// The first four reply bytes are read as hex to give the body length. For 00 00 01 2C
			// that is 300 bytes.
			in.read(msgLengthByte);
			// 获取报文的长度
			int msgLen = Integer.parseInt(Converts.bytesToHex(msgLengthByte),
					16);
			byte[] temp = new byte[1024];
			int totalSize = 0;
			int size;
			// Reading stops once at least msgLen bytes have arrived or the stream ends, so a reply
			// that is cut short is returned as it stands.
			while (totalSize < msgLen && (size = in.read(temp)) != -1) {
				bos.write(temp, 0, size);
				totalSize += size;
			}
			byte[] respmsgb = bos.toByteArray();
			LogUtil.d(TAG, "收到响应,内容:" + Converts.bytesToHex(respmsgb));
			return respmsgb;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "通讯异常", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (sslSocket != null) {
					sslSocket.close();
				}
			} finally {
				LogUtil.e("性能测试", "Socket连接--结束");
			}
		}
		// Reached only after an exception, which has already been logged.
		return null;
	}

}
