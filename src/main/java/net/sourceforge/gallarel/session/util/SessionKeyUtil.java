/*
 * Supplies the cryptographic and checksum helpers behind the session-key exchange: random hex
 * generation, two RSA routines that pick a public or private key by comparing opmode with mode,
 * and the XOR checksum that HttpMsgUtil appends to every frame. It also resets the shared session
 * state in SessionKeyConst. Every method is static, and only the reset writes shared fields.
 */
package net.sourceforge.gallarel.session.util;

import android.annotation.SuppressLint;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.session.consts.SessionKeyConst;

@SuppressLint("DefaultLocale")
public final class SessionKeyUtil {

	public static final String TAG = "SessionKeyUtil";
	
	/**
	 * 生成随机数
	 * 
	 * @param length
	 * @return
	 */
	public static String generateHexRand(int length) {
		StringBuffer strBufHexRand = new StringBuffer();
		int nRandom = 0;
		Random rand = new SecureRandom();
		char[] charArrayHexNum = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// The loop produces length*2 hex characters, so a length of 4 gives 8, and the first
		// character is redrawn until it is not '0'.
		for (int i = 0; i < length * 2; i++) {
			// Math.abs(Integer.MIN_VALUE) stays negative, but that value is a multiple of 16, so
			// the remainder is 0 and the index stays within 0 to 15.
			nRandom = Math.abs(rand.nextInt()) % 16;
			if (0 == i) {
				while (charArrayHexNum[nRandom] == '0'/* 判断随机生成的值不为0 */) {
					nRandom = Math.abs(rand.nextInt()) % 16;
				}
			}
			strBufHexRand.append(charArrayHexNum[nRandom]);
		}
		return strBufHexRand.toString();
	}
	
	/**
	 * RSA数据处理
	 * 
	 * @param n
	 *            模
	 * @param e
	 *            公钥指数
	 * @param d
	 *            私钥指数
	 * @param pDataIn
	 *            待处理的数据
	 * @param opmode
	 *            加密解密模式，0加密；非0解密
	 * @param mode
	 *            与opmode不同时用公钥，相同时用私钥
	 * @return 返回字符串表示
	 */
	public static String generateRSA(String n, String e, String d,
			String pDataIn, int opmode, int mode) {
		try {
			int cipherMode;
			if (opmode == 0) {
				cipherMode = Cipher.ENCRYPT_MODE;
			} else {
				cipherMode = Cipher.DECRYPT_MODE;
			}
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// new BigInteger(String) reads n, e and d as decimal digits.
			BigInteger bigInt_n = new BigInteger(n);
			Key key;
			// opmode 0 with mode 1 encrypts with the public key, and opmode 1 with mode 1 decrypts
			// with the private key.
			if (opmode != mode) { // 用公钥加密或解密
				BigInteger bigInt_e = new BigInteger(e);
				KeySpec keySpec = new RSAPublicKeySpec(bigInt_n, bigInt_e);
				key = keyFactory.generatePublic(keySpec);
			} else { // 用私钥加密或解密
				BigInteger bigInt_d = new BigInteger(d);
				KeySpec keySpec = new RSAPrivateKeySpec(bigInt_n, bigInt_d);
				key = keyFactory.generatePrivate(keySpec);
			}
			// With no padding the input is treated as a raw number, so it must not exceed the
			// modulus.
			Cipher cp = Cipher.getInstance("RSA/ECB/NoPadding");
			cp.init(cipherMode, key);
			byte[] btRet = cp.doFinal(CommonMethods.stringToBytes(pDataIn));
			return CommonMethods.bytesToHex(btRet).toUpperCase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Any failure, including a malformed number, returns null after the trace is printed, so
		// callers must check for null.
		return null;
	}

	/**
	 * RSA数据处理   会话密钥 算法
	 * 
	 * @param keyString
	 *            密钥
	 * @param pDataIn
	 *            待处理的数据
	 * @param opmode
	 *            加密解密模式，0加密；非0解密
	 * @param mode
	 *            与opmode不同时用公钥，相同时用私钥
	 * @return 返回字符串表示
	 */
	public static String generateRSA(String keyString, String pDataIn,
			int opmode, int mode){
		try {
			int cipherMode;
			if (opmode == 0) {
				cipherMode = Cipher.ENCRYPT_MODE;
			} else {
				cipherMode = Cipher.DECRYPT_MODE;
			}
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			Key strkey;
			if (opmode != mode) { // 用公钥加密或解密
				// keyString is converted by str2bytes and read as an X.509 public key here, or as
				// a PKCS#8 private key in the other branch.
				KeySpec keySpec = new X509EncodedKeySpec(CommonMethods.str2bytes(keyString));
		
				strkey = keyFactory.generatePublic(keySpec);
			} else { // 用私钥加密或解密
				KeySpec keySpec = new PKCS8EncodedKeySpec(CommonMethods.str2bytes(keyString));
			
				strkey = keyFactory.generatePrivate(keySpec);

			}

			// This overload uses PKCS#1 v1.5 padding, unlike the NoPadding overload above.
			Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cp.init(cipherMode, strkey);
			byte[] strDataIn = CommonMethods.str2bytes(pDataIn);
			
			byte[] btRet = cp.doFinal(strDataIn);
			return CommonMethods.bytesToHexString(btRet).toUpperCase();
		} catch (Exception ex) {
			System.out.println("Exception: " + ex);
		}
		// A failure is printed to standard output and null is returned.
		return null;
	}
	
	/**
	 * 求校验和
	 * 
	 * @param input
	 * @param len
	 * @return
	 */
	public static byte computeLRC(byte[] input, int len) {
		byte lrc = 0;
		// A null or empty input yields 0. Otherwise bytes 0 through len-1 are XORed, so 02, 10 and
		// 05 give 17 (hex). A len larger than input.length throws.
		if (input == null || input.length == 0) {
		} else {
			lrc = input[0];
			for (int i = 1; i < len; i++) {
				lrc = (byte) (input[i] ^ lrc);
			}
		}
		return lrc;
	}
	
	/**
	 * 清空会话密钥
	 */
	public static void resetSessionKeyAndSessionKeyId() {
    	// The key is cleared and the ID goes back to DEFAULT_SESSION_KEY_ID, the same ID that
    	// buildGetSessionKeyRequest always sends.
    	SessionKeyConst.sessionKey = "";
    	SessionKeyConst.sessionKeyId = SessionKeyConst.DEFAULT_SESSION_KEY_ID;
    }
	
}
