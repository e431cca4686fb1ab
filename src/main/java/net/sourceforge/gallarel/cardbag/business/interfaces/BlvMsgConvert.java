/*
 * Unwraps and rebuilds a framed message held as a hex string: a BLV length prefix, an 8-byte
 * header (1-byte version, 4-byte text field, 3-byte reserved field), then the body. analyze must
 * run first: it parses the prefix, splits the header into fields and leaves only the body in
 * appmsg. assembly then rebuilds prefix, header and body from the current fields and replaces
 * appmsg with the full frame.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces;

import android.util.Log;

import net.sourceforge.gallarel.cardbag.network.Converts;

/**
 * 报文解析
 */
public class BlvMsgConvert {

	private String appmsg;
	private String version;
	private String deviceType;
	private String retainString;

	/**
	 * Returns false and sets no header field when the prefix is unreadable or gives a length of 0.
	 * The length counts header plus body bytes, so a prefix of 0A keeps hex digits 16 to 20 as a
	 * 2-byte body.
	 */
	public boolean analyze(String msg) {
		boolean result = false;
		this.appmsg = msg;

		int headLength = countBLV(appmsg);
		Log.e("headLength:{}", headLength + "");
		if (headLength > 0) {

			version = appmsg.substring(0, 2);
			Log.e("协议版本号:{}", version);

			deviceType = Converts.hexToAscii(appmsg.substring(2, 10));
			Log.e("软件版本号:{}", deviceType);
			retainString = appmsg.substring(10, 16);
			Log.e("保留字段:{}", retainString);

			appmsg = appmsg.substring(16, headLength * 2);
			Log.e("f4:{}", appmsg);
			result = true;
		}
		return result;
	}

	/**
	 * Uses the fields set by analyze or the setters. With the 2-byte body above, f4 has 20 hex
	 * digits, so the prefix comes out as 0A again.
	 */
	public String assembly() {
		// deviceType holds the decoded text, so it goes back as its 4 bytes of hex.
		String f4head = version + Converts.asciiToHex(deviceType) + retainString;
		String f4 = f4head + appmsg;
		appmsg = getLength(f4.length() / 2);
		Log.e("返回blv:{}", appmsg);
		appmsg += f4;
		Log.e("返回f4:{}", appmsg);
		return appmsg;
	}

	/**
	 * 解析报文开头的BLV长度域：第一个字节小于0x80时即为长度；
	 * 为0x81、0x82、0x83时，其后1、2、3个字节表示长度。
	 * 解析后去掉长度域，无法解析时返回0。
	 *
	 * @param msg
	 * @return
	 */
	private int countBLV(String msg) {
		int value = 0;
		try {

			// appmsg is replaced only when a prefix form is recognised; a first byte of 80 or of
			// 84 to FF returns 0 and leaves appmsg as the whole message.
			value = Integer.parseInt(msg.substring(0, 2), 16);
			if (value < 0) {
				value = 0;
			} else if (value < 128) {
				appmsg = msg.substring(2);
			} else if (value == 129) {
				value = Integer.parseInt(msg.substring(2, 4), 16);
				appmsg = msg.substring(4);
			} else if (value == 130) {
				value = Integer.parseInt(msg.substring(2, 6), 16);
				appmsg = msg.substring(6);
			} else if (value == 131) {
				value = Integer.parseInt(msg.substring(2, 8), 16);
				appmsg = msg.substring(8);
			} else {
				value = 0;
			}
		} catch (Exception e) {
			value = 0;
		}
		Log.e("return BLV:{}", value + "");

		return value;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return the retainString
	 */
	public String getRetainString() {
		return retainString;
	}

	/**
	 * @param retainString
	 *            the retainString to set
	 */
	public void setRetainString(String retainString) {
		this.retainString = retainString;
	}

	/**
	 * @return the appmsg
	 */
	public String getAppmsg() {
		return appmsg;
	}

	/**
	 * @param appmsg
	 *            the appmsg to set
	 */
	public void setAppmsg(String appmsg) {
		this.appmsg = appmsg;
	}

	/**
	 * Takes a byte count, unlike BaseCommand.calcLengthField, which is given hex text; 200 bytes
	 * use the 81 form with one length byte.
	 */
	public static String getLength(int fileLen) {
		// 计算BLV长度域，超出3字节长度时返回空串
		String len = "";
		int loadFileLen = fileLen;
		if (loadFileLen < 128) {
			len = Converts.intToHex(loadFileLen, 2);
		} else { // >=128
			if (loadFileLen < 256) { // 0x80
				len = "81" + Converts.intToHex(loadFileLen, 2);

			} else { // >= 256
				if (loadFileLen < 0x10000) { // 256 <= loadFileLen < 65536
					len = "82" + Converts.intToHex(loadFileLen, 4);
				} else { // >=65536
					if (loadFileLen < 0x1000000) { // 65536 <= loadFileLen <
													// 16777216
						len = "83" + Converts.intToHex(loadFileLen, 6);
					}
				}
			}
		}

		return len;

	}
}
