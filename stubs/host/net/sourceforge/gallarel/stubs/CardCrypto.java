/*
 * Stand-in part: the keys and MACs that the card stand-in (SimCard) and the back-end stand-in
 * (BackendServer) agree on. A real card and issuer use DES/SM4 session keys; these stand-ins use
 * MD5 over the card key and the data, which is enough to tell a right command from a wrong one.
 */
package net.sourceforge.gallarel.stubs;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;

public final class CardCrypto {
	/** The load key that the issuer shares with its cards. */
	static final String LOAD_KEY = "3F01A0B1C2D3E4F5";
	private static final SecureRandom RANDOM = new SecureRandom();

	private CardCrypto() {
	}

	public static String md5Hex(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 4-byte MAC over hex data. */
	static String mac(String hexData) {
		return md5Hex(LOAD_KEY + hexData.toUpperCase()).substring(0, 8);
	}

	/** 8-byte cryptogram of external authenticate over the card's challenge. */
	static String cryptogram(String challenge) {
		return md5Hex(LOAD_KEY + "AUTH" + challenge.toUpperCase()).substring(0, 16);
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	static String hex(long value, int digits) {
		return String.format("%0" + digits + "X", value);
	}

	/** "12.50" yuan to 1250 cents. */
	static long cents(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).longValueExact();
	}
}
