/*
 * Hex helpers for NFC data built on CommonMethods.bytesToHex. toHexString copies the slice first,
 * so an offset plus length beyond the array throws.
 */
package net.sourceforge.gallarel.commons;

/**
 * NFC 数据的十六进制转换
 */
public final class NfcUtil {

	private NfcUtil() {
	}

	/**
	 * 标签 ID 转十六进制字符串，null 得到 null
	 */
	public static String bytesToHexString(byte[] src) {
		return CommonMethods.bytesToHex(src);
	}

	/**
	 * 从 offset 起取 length 个字节转十六进制字符串
	 */
	public static String toHexString(byte[] data, int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return CommonMethods.bytesToHex(part);
	}
}
