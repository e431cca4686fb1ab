/*
 * Builds outgoing messages as hex strings from keyed field values and parses reply bytes back into
 * field values. Values to send are looked up in share first and then in in; parsed fields are
 * stored in in or share, as the SEID helpers show. getHexString and splitMsgField handle the same
 * field type codes and must stay symmetric. Each encoding one writes (fixed-width padding, a
 * one-byte text length, a BER-style length, decimal length digits, an optional flag byte) the
 * other reads back, in the same field order. Subclasses supply convertSendMsg,
 * convertReplyErrorMsg and convertSendReplyMsg; handleReplyMsg calls the last with the wrapped
 * reply bytes.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.gallarel.cardbag.business.interfaces.cmd.FieldProperty;
import net.sourceforge.gallarel.cardbag.business.interfaces.exception.BusinessException;
import net.sourceforge.gallarel.commons.LogUtil;

public abstract class BaseCommand {
	private static final String TAG = "BaseCommand";

	protected static final String ERROR_CODE_4 = "FFFF";
	/**
	 * setErrorResponse and setEndResponse store 01 under END_FLAG in share; setDefaultResponse
	 * stores 00.
	 */
	protected static final String END_FLAG_YES = "01";
	protected static final String END_FLAG_NO = "00";

	/**
	 * One-byte presence flag written before an optional field: FF when the value is null or empty
	 * and nothing follows, 00 when the encoded field follows.
	 */
	protected static final String OPT_FLAG_FALSE = "FF";
	protected static final String OPT_FLAG_TRUE = "00";

	/**
	 * Type codes shared by getHexString, splitMsgField and pendingField. For n and HEX the length
	 * counts hex digits, two per byte; for an and ans it counts characters.
	 */
	protected static final String FIXED_NUMBER = "n";
	protected static final String FIXED_STRING = "an";
	protected static final String FIXED_SPEC_STRING = "ans";
	/**
	 * The variable types an.., ans.., var and varHex carry a BER-style length prefix whose value
	 * is the number of hex digits, not bytes.
	 */
	protected static final String VAR_SPEC_STRING = FIXED_SPEC_STRING + "..";
	protected static final String VAR_STRING = FIXED_STRING + "..";
	protected static final String VAR_DATA = "var";
	protected static final String VAR_HEX = "varHex";

	/**
	 * an..999 and an...999 carry a length of one or two bytes whose hex digits are read as a
	 * decimal byte count.
	 */
	protected static final String LL_VAR_STRING = FIXED_STRING + "..999";
	protected static final String LLL_VAR_STRING = FIXED_STRING + "...999";

	protected static final String HEX_STRING = "HEX";

	/**
	 * Pad characters: zeros on the left for n, blanks on the right for an and ans.
	 */
	protected static final String PEND_SRC_ZERO = "0";
	protected static final String PEND_SRC_BLANK = " ";
	protected static final String PEND_HEX_BLANK = "20";

	protected String commandType;

	/**
	 * Two field stores looked up by key. getString and getList read share first and fall back to
	 * in when share has no usable value for that key.
	 */
	protected Map<String, Object> in = new HashMap<String, Object>();
	protected Map<String, Object> share = new HashMap<String, Object>();

	protected String message;
	protected String source;
	protected String cardNum;

	/**
	 * A null or empty reply only logs, so share keeps whatever setDefaultResponse or
	 * setErrorResponse put there. Otherwise the bytes are wrapped and handed to the subclass
	 * parser, which consumes them field by field.
	 */
	public void handleReplyMsg(byte[] replyMsg) throws Exception {
		if (replyMsg == null || replyMsg.length == 0) {
			LogUtil.d(TAG, "无响应数据,拼装响应报文");
		} else {
			ByteBuffer ret = new ByteBuffer(replyMsg);
			convertSendReplyMsg(ret);
		}
	}

	public void setDefaultResponse() throws Exception {
		share.put("RESPONSE_CODE", "000000");
		share.put("END_FLAG", END_FLAG_NO);
	}

	/**
	 * A missing code falls back to FFFFFF, and the end flag is set with it.
	 */
	public void setErrorResponse(String responseCode) {
		if (responseCode == null || responseCode.length() == 0) {
			responseCode = "FFFFFF";
		}
		share.put("RESPONSE_CODE", responseCode);
		share.put("END_FLAG", END_FLAG_YES);
	}

	public void setEndResponse() throws Exception {
		share.put("END_FLAG", END_FLAG_YES);
	}

	abstract protected void convertSendReplyMsg(ByteBuffer replyBuffer)
			throws Exception;

	abstract public String convertSendMsg() throws Exception;

	abstract public String convertReplyErrorMsg(String errorCode)
			throws Exception;

	/**
	 * Consumes one field from the front of ret and returns its text. Only n, ans and HEX use
	 * length; the other types take their size from the buffer. Any failure inside, such as a short
	 * buffer or bad length digits, becomes BusinessException 01. An unknown type consumes nothing
	 * and returns an empty string.
	 */
	protected String splitMsgField(String key, ByteBuffer ret, String type,
			int length) throws Exception {
		String returnStr = "";
		try {
			if (FIXED_NUMBER.equals(type)) {
				// length counts hex digits, so length 6 takes 3 bytes. Leading zeros are then
				// stripped, so 000123 becomes 123, and an all-zero field such as 0000 ends as 0.
				returnStr = ret.removeBytes((length / 2)).getHexDump();
				while (PEND_SRC_ZERO.equals(returnStr.substring(0, 1))) {
					if (returnStr.length() == 1) {
						returnStr = "0";
						break;
					}
					returnStr = returnStr.substring(1);
				}

			} else if (FIXED_STRING.equals(type)) {
				// The whole remaining buffer is dumped: its first byte is the text length, the
				// rest is decoded, and only that many characters are kept. 04 41 42 20 20 gives AB
				// after the trim, which undoes the blank padding getHexString adds.
				String asciiFieldLen = Converts.bytesToHex(ret.getBuffer())
						.substring(0, 2);
				String asciiRetStr = Converts.hexToAscii(Converts
						.bytesToHex(ret.getBuffer()).substring(2));
				String asciiField = asciiRetStr.substring(0,
						Integer.parseInt(asciiFieldLen, 16));
				int hexLength = Integer.parseInt(asciiFieldLen, 16) + 1; /*
																		 * 要移除的字节数(含长度字节)
																		 */
				ret.removeBytes(hexLength);
				returnStr = asciiField;

				returnStr = returnStr.trim();
			} else if (FIXED_SPEC_STRING.equals(type)) {
				String hex = Converts.bytesToHex(ret.getBuffer());
				// Here length counts bytes, so length 3 reads 6 hex digits. The number of bytes to
				// remove is recomputed by re-encoding the decoded text.
				String asciiHex = hex.substring(0, length * 2);
				System.out.println(asciiHex);
				String asciiField = Converts.hexToAscii(asciiHex);
				int hexLength = Converts.hexToBytes(
						Converts.asciiToHex(asciiField)).length;
				ret.removeBytes(hexLength);
				returnStr = asciiField;
				System.out.println(asciiField);
			} else if (VAR_STRING.equals(type)) {
				// 先读长度域，再按长度取字段
				int len = getFieldLength(ret) / 2;

				returnStr = Converts.hexToAscii(ret.removeBytes(len).getHexDump());
			}else if (LLL_VAR_STRING.equals(type)) {
				// Two length bytes read as decimal digits: 00 12 means 12 bytes. A zero length
				// yields an empty string without decoding.
				int len = getLLength(ret, 2);
				returnStr = ret.removeBytes(len).getHexDump();
				if (BaseCommand.isNotNull(returnStr)) {
					returnStr = Converts.hexToAscii(returnStr);
				}
			} else if (LL_VAR_STRING.equals(type)) {
				// One length byte read as decimal digits: 25 means 25 bytes.
				int len = getLLength(ret, 1);
				returnStr = ret.removeBytes(len).getHexDump();
				if (BaseCommand.isNotNull(returnStr)) {
					returnStr = Converts.hexToAscii(returnStr);
				}
			}
			else if (VAR_SPEC_STRING.equals(type)) {
				int len = getFieldLength(ret) / 2;
				returnStr = Converts.hexToAscii(ret.removeBytes(len).getHexDump());
			}
			else if(VAR_DATA.equals(type)){
				int len = getFieldLength(ret) / 2;
				returnStr = Converts.hexToAscii(ret.removeBytes(len).getHexDump());
			} else if (HEX_STRING.equals(type)) {
				// Kept as raw hex digits: length/2 bytes, no decoding.
				returnStr = ret.removeBytes((length / 2)).getHexDump();
			} else if (VAR_HEX.equals(type)) {
				// Same length prefix as var, but the bytes stay as hex digits.
				int len = getFieldLength(ret) / 2;
				returnStr = ret.removeBytes(len).getHexDump();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "报文拆解出错,字段名称:" + key, e);
			throw new BusinessException("01");
		}
		LogUtil.e(TAG, "接收的报文域:" + key + "=" + returnStr);
		return returnStr;
	}

	/**
	 * For an optional field one flag byte is consumed first. Only 00 means the field follows; any
	 * other flag leaves the rest of ret untouched and returns an empty string.
	 */
	protected String splitMsgField(String key, ByteBuffer ret, String type,
			int length, boolean isOptional) throws Exception {
		String returnMsg = "";
		if (isOptional) {
			// 读取可选标志
			String optFlag = ret.removeBytes(1).getHexDump();
			if (OPT_FLAG_TRUE.equals(optFlag)) {
				returnMsg = splitMsgField(key, ret, type, length);
			}
		} else {
			returnMsg = splitMsgField(key, ret, type, length);
		}
		return returnMsg;
	}

	/**
	 * Reads a one-byte hex record count (0 to 255), then every property of each record in list
	 * order, so propertyList must match the sender's field order. Each record maps key to value,
	 * and an absent optional field maps to an empty string.
	 */
	protected List<Map<String, String>> getMsgListField(ByteBuffer ret,
			List<FieldProperty> propertyList) throws Exception {
		List<Map<String, String>> allRecords = new ArrayList<Map<String, String>>();
		int listSize = Integer.parseInt(ret.removeBytes(1).getHexDump(), 16);
		for (int i = 0; i < listSize; i++) {
			Map<String, String> record = new HashMap<String, String>();
			Iterator<FieldProperty> iterator = propertyList.iterator();
			while (iterator.hasNext()) {
				FieldProperty fieldProperty = iterator.next();
				String value = splitMsgField(fieldProperty.getKey(), ret,
						fieldProperty.getType(), fieldProperty.getLength(),
						fieldProperty.isOptional());
				record.put(fieldProperty.getKey(), value);
			}
			allRecords.add(record);
		}
		return allRecords;
	}

	protected String getHexListString(String key,
			List<FieldProperty> propertyList) throws Exception {
		// Mirror of getMsgListField. A null or empty list writes only a zero count. Otherwise it
		// writes the count in two hex digits, then each record's fields in propertyList order,
		// with optional fields prefixed by their presence flag.
		List<Map<String, String>> value = getList(key);
		if (value == null || value.size() == 0) {
			return Converts.Int2HexStr(0, 2);
		}
		StringBuffer msgString = new StringBuffer();
		String lengthHex = Converts.Int2HexStr(value.size(), 2);
		msgString.append(lengthHex);
		Iterator<Map<String, String>> iterator = value.iterator();
		while (iterator.hasNext()) {
			Map<String, String> map = iterator.next();
			Iterator<FieldProperty> iterator2 = propertyList.iterator();
			while (iterator2.hasNext()) {
				FieldProperty fieldProperty = iterator2.next();
				String fieldValue = map.get(fieldProperty.getKey());
				String hexValue;
				if (fieldProperty.isOptional()) {
					if (fieldValue == null || fieldValue.length() == 0) {
						hexValue = OPT_FLAG_FALSE;
					} else {
						hexValue = OPT_FLAG_TRUE
								+ getHexString(fieldProperty.getKey(),
										fieldValue, fieldProperty.getType(),
										fieldProperty.getLength());
					}
				} else {
					hexValue = getHexString(fieldProperty.getKey(), fieldValue,
							fieldProperty.getType(), fieldProperty.getLength());
				}
				msgString.append(hexValue);
			}
		}
		return msgString.toString();
	}

	/**
	 * Reads a BER-style length: a first byte up to 7F is the value itself, while 81, 82 and 83
	 * mean the next 1, 2 or 3 bytes hold it, so 81 C8 gives 200. Any other first byte, such as 80
	 * or 84, yields 0 and consumes nothing more, so the field reads as empty.
	 */
	private int getFieldLength(ByteBuffer ret) throws Exception {
		int length = 0;
		String lengthTag = ret.removeBytes(1).getHexDump();
		// 首先，检查最高位，如果为0（即“0XXXXXXX”），就直接返回7位值：
		if (lengthTag.compareTo("7F") <= 0) {
			length = Integer.parseInt(lengthTag, 16);
		}
		// 其次，如果第一个字节的最高位是1（即“1XXXXXXX”），那么余下7位编码读出（值是几，就表示几个字节，就表示有几个长度字节），即若它等于N，则说明其后N个八位字节编码了该长度值本身
		else if ("81".equals(lengthTag)) {
			length = Integer.parseInt(ret.removeBytes(1).getHexDump(), 16);
		} else if ("82".equals(lengthTag)) {
			length = Integer.parseInt(ret.removeBytes(2).getHexDump(), 16);
		} else if ("83".equals(lengthTag)) {
			length = Integer.parseInt(ret.removeBytes(3).getHexDump(), 16);
		}
		return length;
	}

	/**
	 * Builds the prefix that getFieldLength reads back. content is already hex, so the value
	 * written is the hex-digit count, and 300 digits use the 82 form with two length bytes.
	 * Content longer than 16777215 gets an empty prefix.
	 */
	private String calcLengthField(String content) throws Exception {
		String lengthField = "";
		int length = content.getBytes().length;

		if (length <= 127) {
			lengthField = Converts.intToHex(length, 2);
		} else if (length <= 255) {
			lengthField = "81" + Converts.intToHex(length, 2);
		} else if (length <= 65535) {
			lengthField = "82" + Converts.intToHex(length, 4);
		} else if (length <= 16777215) {
			lengthField = "83" + Converts.intToHex(length, 6);
		}
		
		return lengthField;
	}

	/**
	 * With length 0 or more, a missing value is logged and encoded as empty. The field still
	 * appears: padded to full width for a fixed type, or with a zero length for a variable one.
	 */
	protected String convertMsgField(String key, String type, int length)throws Exception {
		String value = getString(key);
		if (length > -1 && (value == null || "".equals(value))) {
			LogUtil.e(TAG, "报文字段为空,报文字段名称:" + key);
			value = "";
		}
		String returnMsg = getHexString(key, value, type, length);
		return returnMsg;
	}

	/**
	 * Unlike convertMsgField, a missing value here aborts with BusinessException 01 when length is
	 * 0 or more.
	 */
	protected String convertErrorMsgField(String key, String value, String type,
			int length) throws Exception {
		if (length > -1 && (value == null || "".equals(value))) {
			BusinessException be = new BusinessException("01");
			LogUtil.e(TAG, "报文字段为空,报文字段名称:" + key, be);
			throw be;
		}
		String returnMsg = getHexString(key, value, type, length);
		return returnMsg;
	}

	/**
	 * An optional field that is null or empty writes only FF; otherwise it writes 00 and the
	 * encoded field, the form splitMsgField reads with isOptional true.
	 */
	protected String convertMsgField(String key, String type, int length,
			boolean isOptional) throws Exception {
		String value = getString(key);
		String returnMsg = "";
		if (isOptional) {
			if (value == null || value.length() <= 0) {
				returnMsg = OPT_FLAG_FALSE;
			} else {
				returnMsg = OPT_FLAG_TRUE
						+ getHexString(key, value, type, length);
			}
		} else {
			returnMsg = getHexString(key, value, type, length);
		}
		return returnMsg;
	}

	/**
	 * Same flag logic as the optional convertMsgField, but the value is passed in instead of
	 * looked up.
	 */
	protected String convertErrorMsgField(String key, String value,
			String type, int length, boolean isOptional) throws Exception {
		String returnMsg = "";
		if (isOptional) {
			if (value == null || value.length() <= 0) {
				returnMsg = OPT_FLAG_FALSE;
			} else {
				returnMsg = OPT_FLAG_TRUE
						+ getHexString(key, value, type, length);
			}
		} else {
			returnMsg = getHexString(key, value, type, length);
		}
		return returnMsg;
	}

	/**
	 * Encodes one field as hex: the value is checked against length, padded, then converted by
	 * type. n and HEX values pass through as given, text types are converted to ASCII hex, and the
	 * variable types get a length prefix. For an.. with AB, the hex 4142 gets prefix 04 for its
	 * four digits, giving 044142. An unknown type returns an empty string.
	 */
	protected String getHexString(String key, String value, String type,
			int length) throws Exception {
		checkLength(key, value, length);
		/*
		 * 如果指定了域长度，则补足位数
		 */
		String pendedValue = pendingField(value, type, length);
		String returnStr = "";
		if (FIXED_NUMBER.equals(type)) {
			returnStr = pendedValue;
		} else if (FIXED_STRING.equals(type)) {
			// One length byte, then the padded text, as splitMsgField reads it.
			returnStr = Converts.asciiToHex(pendedValue);
			// Example: AB at length 4 pads to AB plus two blanks, 41422020, and is prefixed with
			// 04.
			returnStr = Converts.intToHex(returnStr.length() / 2, 2) + returnStr;
		} else if (FIXED_SPEC_STRING.equals(type)) {
			returnStr = Converts.asciiToHex(pendedValue);
		} else if (VAR_STRING.equals(type)) {
			returnStr = Converts.asciiToHex(pendedValue);
			String lengthField = calcLengthField(returnStr);
			returnStr = lengthField + returnStr;
		} else if (VAR_SPEC_STRING.equals(type)) {
			returnStr = Converts.asciiToHex(pendedValue);
			String lengthField = calcLengthField(returnStr);
			returnStr = lengthField + returnStr;
		} else if (VAR_DATA.equals(type)) {
			returnStr = Converts.asciiToHex(pendedValue);
			String lengthField = calcLengthField(returnStr);
			returnStr = lengthField + returnStr;
		} else if (HEX_STRING.equals(type)) {
			returnStr = pendedValue;// 已是HEX字符串
		} else if (VAR_HEX.equals(type)) {
			// Hex String
			returnStr = pendedValue;
			String lengthField = calcLengthField(pendedValue);
			returnStr = lengthField + returnStr;
		}else if (LLL_VAR_STRING.equals(type)) {
			returnStr = Converts.asciiToHex(pendedValue);

			// Four decimal digits, the two bytes getLLength reads, giving the byte count rather
			// than the hex-digit count the var types use.
			String lengthField = Converts.intToString(returnStr.length() / 2, 4);
			returnStr = lengthField + returnStr;
		} else if (LL_VAR_STRING.equals(type)) {
			returnStr = Converts.asciiToHex(pendedValue);

			// Two decimal digits, the one byte getLLength reads for an..999.
			String lengthField = Converts.intToString(returnStr.length() / 2, 2);
			returnStr = lengthField + returnStr;
		}
		return returnStr;
	}

	private String pendingField(String value, String type, int length)
			throws Exception {
		// Padding only applies when `length` > 0 and the value is shorter. Variable types are left
		// as they are, and so is a missing (null) value.
		if (length > 0 && value != null) {
			// n pads left with 0, so 12 at length 5 becomes 00012; an and ans pad right with
			// blanks. A HEX value shorter than length is rejected with BusinessException 01.
			// Longer values are left as they are, and getHexString rejects them earlier in
			// checkLength.
			if (value.length() < length) {
				if (FIXED_NUMBER.equals(type)) {
					value = leftPending(value, length - value.length(),
							PEND_SRC_ZERO);
				} else if (FIXED_STRING.equals(type)) {
					value = rightPending(value, length - value.length(),
							PEND_SRC_BLANK);
				} else if (FIXED_SPEC_STRING.equals(type)) {
					value = rightPending(value, length - value.length(),
							PEND_SRC_BLANK);
				} else if (VAR_STRING.equals(type)) {
				} else if (VAR_SPEC_STRING.equals(type)) {
				} else if (VAR_DATA.equals(type)) {
				} else if (HEX_STRING.equals(type)) {
					if (length != value.length()) {
						throw new BusinessException("01");
					}
				} else if (VAR_HEX.equals(type)) {
				}
			}
		}
		return value;
	}

	private String rightPending(String value, int size, String pendString) {
		for (int i = 0; i < size; i++) {
			value += pendString;
		}
		return value;
	}

	private String leftPending(String value, int size, String pendString) {
		for (int i = 0; i < size; i++) {
			value = pendString + value;
		}
		return value;
	}

	/**
	 * Rejects a value whose byte count in the default charset exceeds length. A length of 0 or
	 * less, or a null value, skips the check.
	 */
	private void checkLength(String key, String msgField, int length)
			throws Exception {
		if (length > 0 && msgField != null
				&& msgField.getBytes().length > length) {
			BusinessException be = new BusinessException("01");
			LogUtil.e(TAG, "报文字段长度超过指定长度,报文字段名称:" + key + ",最大长度:"
					+ length, be);
			throw be;
		}
	}

	/**
	 * The result is cast to String, so a non-string value under the key throws ClassCastException.
	 * An empty string in share also falls through to in.
	 */
	public String getString(String key) throws Exception {
		String value = (String) share.get(key);
		if (value == null || "".equals(value))
			value = (String) in.get(key);
		LogUtil.e(TAG, "发送的报文域:" + key + "=" + value);
		return value;
	}

	/**
	 * Like getString, but a missing value becomes an empty string; type and length do not affect
	 * the result.
	 */
	public String getSrcString(String key, String type, int length)
			throws Exception {
		String srcStr = getString(key);
		if (srcStr == null) {
			srcStr = "";
		}
		return srcStr;
	}

	/**
	 * Builds a new list in which each record keeps only the keys in pl, padded as pendingField
	 * does for each type and length. Values are not length-checked here.
	 */
	public List<Map<String, String>> getAndFillSourceList(String key,
			List<FieldProperty> pl) throws Exception {
		List<Map<String, String>> srcList = getList(key);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : srcList) {
			Map<String, String> tgtMap = new HashMap<String, String>();
			for (FieldProperty fp : pl) {
				String tgtValue = pendingField(map.get(fp.getKey()),
						fp.getType(), fp.getLength());
				tgtMap.put(fp.getKey(), tgtValue);
			}
			list.add(tgtMap);
		}
		return list;
	}

	/**
	 * Same share-then-in lookup as getString, for list-valued fields; an empty list in share also
	 * falls through to in.
	 */
	public List<Map<String, String>> getList(String key) throws Exception {

		List<Map<String, String>> value = (List<Map<String, String>>) share
				.get(key);
		if (value == null || value.size() == 0)
			value = (List<Map<String, String>>) in.get(key);
		return value;
	}

	/**
	 * Byte count of a hex string, written with len decimal digits through Converts.intToString;
	 * 414243 gives 3.
	 */
	protected String getLLLenth(String hex,int len) {
		int lenth = hex.length() / 2;
		System.out.println(lenth);
		return Converts.intToString(lenth, len);
	}

	/**
	 * The length digits are parsed in base 10, so a dump of 0105 means 105 bytes, not 0x105.
	 */
	private int getLLength(ByteBuffer ret,int count) throws Exception {
		int length = 0;
		String lengthHex = ret.removeBytes(count).getHexDump();
		if (BaseCommand.isNotNull(lengthHex)) {
			length = Integer.parseInt(lengthHex);
		}
		return length;
	}

	/**
	 * 判断非空
	 * @param s
	 * @return
	 */

	public static boolean isNotNull(String s) {
		return s != null && s.length() > 0;

	}

	/**
	 * 
	 * 当前时间 yyyyMMddHHmmss
	 * 
	 * @return
	 */
	public String getTradeTime() {
		// Each call builds its own formatter, so no SimpleDateFormat instance is shared between
		// threads. The time is in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}

	/**
	 * SEID is a var field with no fixed length. This request form stores it in in;
	 * splitResponseSeId stores it in share.
	 */
	protected void splitMsgFieldSeId(ByteBuffer ret)
			throws Exception {
		in.put("SEID", splitMsgField("SEID", ret, VAR_DATA, 0));
	}


	protected String convertMsgFieldSeId() throws Exception {
		return convertMsgField("SEID", VAR_DATA,
				0);
	}

	protected void splitResponseSeId(
			ByteBuffer ret) throws Exception {
		share.put("SEID", splitMsgField("SEID", ret, VAR_DATA, 0));
	}

	/**
	 * Copies SEID from another command, where share wins over in, into this command's in; a
	 * missing value becomes an empty string.
	 */
	protected void convertCommandSeId(BaseCommand srcCommand) throws Exception {
		in.put("SEID", srcCommand.getSrcString("SEID", BaseCommand.VAR_DATA, 0));
	}
	
	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public Map<String, Object> getIn() {
		return in;
	}

	public void setIn(Map<String, Object> in) {
		this.in = in;
	}

	public Map<String, Object> getShare() {
		return share;
	}

	public void setShare(Map<String, Object> share) {
		this.share = share;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
