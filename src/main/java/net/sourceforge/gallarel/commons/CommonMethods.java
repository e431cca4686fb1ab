/*
 * Hex text conversions that the other helpers delegate to. All hex output is built by
 * bytesToHexString, and bytesToHex only upper-cases it.
 */
package net.sourceforge.gallarel.commons;

/**
 * 十六进制字符串与字节数组的转换
 */
public final class CommonMethods {

	private CommonMethods() {
	}

	/**
	 * 字节数组转小写十六进制字符串，如 {0x0A, (byte) 0xFF} 得到 "0aff"
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			// The mask after the shift undoes sign extension: (byte) 0xFF >> 4 is -1, and & 0x0F
			// turns it into 15, written as 'f'.
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	/**
	 * 字节数组转大写十六进制字符串
	 */
	public static String bytesToHex(byte[] src) {
		String hex = bytesToHexString(src);
		return hex == null ? null : hex.toUpperCase();
	}

	/**
	 * 十六进制字符串转字节数组，空格被忽略
	 */
	public static byte[] stringToBytes(String hex) {
		hex = hex.replace(" ", "");
		// An odd length drops the last digit, so "ABC" gives the single byte 0xAB. Non-hex digits
		// throw NumberFormatException.
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}

	public static byte[] str2bytes(String hex) {
		return stringToBytes(hex);
	}

	/**
	 * 整数转定长十六进制字符串，左补0，如 valueOfInt(26, 4) 得到 "001A"
	 */
	public static String valueOfInt(int value, int length) {
		StringBuilder sb = new StringBuilder(Integer.toHexString(value).toUpperCase());
		// Padding only widens. Longer values stay whole, and negative values give eight digits,
		// e.g. -1 gives "FFFFFFFF".
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	public static String Int2HexStr(int value, int length) {
		return valueOfInt(value, length);
	}
}
