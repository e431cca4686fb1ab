/*
 * Static wrappers over CommonMethods for hex, ASCII and fixed-width integer text. stringToBytes
 * and hexToBytes do the same conversion, as do intToHex and Int2HexStr.
 */
package net.sourceforge.gallarel.cardbag.network;

import java.nio.charset.Charset;

import net.sourceforge.gallarel.commons.CommonMethods;

/**
 * 报文的十六进制、ASCII 与整数转换
 */
public final class Converts {

	private static final Charset ASCII = Charset.forName("US-ASCII");

	private Converts() {
	}

	/** 十六进制字符串转字节数组，如 "00A4" 得到 {0x00, (byte) 0xA4} */
	public static byte[] stringToBytes(String hex) {
		return CommonMethods.stringToBytes(hex);
	}

	public static byte[] hexToBytes(String hex) {
		return CommonMethods.stringToBytes(hex);
	}

	/** 字节数组转大写十六进制字符串 */
	public static String bytesToHex(byte[] data) {
		return CommonMethods.bytesToHex(data);
	}

	/** 十六进制字符串按 ASCII 解码，如 "31313131" 得到 "1111" */
	public static String hexToAscii(String hex) {
		// Bytes above 0x7F are not ASCII and come back as the charset's replacement character.
		return new String(CommonMethods.stringToBytes(hex), ASCII);
	}

	/** 字符串按 ASCII 编码为十六进制，如 "1.11" 得到 "312E3131" */
	public static String asciiToHex(String text) {
		return CommonMethods.bytesToHex(text.getBytes(ASCII));
	}

	/** 整数转 length 位十六进制字符串，左补0 */
	public static String intToHex(int value, int length) {
		// Length is only a minimum: intToHex(0x12345, 4) gives "12345", not a truncated value.
		return CommonMethods.valueOfInt(value, length);
	}

	public static String Int2HexStr(int value, int length) {
		return CommonMethods.valueOfInt(value, length);
	}
}
