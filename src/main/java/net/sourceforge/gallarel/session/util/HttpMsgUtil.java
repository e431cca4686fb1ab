/*
 * Builds and parses the byte frames exchanged with the server. buildHttpData and
 * buildGetSessionKeyRequest wrap a payload in the same frame: start byte, 4-byte session key ID,
 * 4-byte length, payload, XOR checksum from SessionKeyUtil.computeLRC, and end byte. buildHttpF4
 * and buildPersonalRequestData produce payloads from hex strings. parsePersonalResData splits a
 * hex-text response at fixed character offsets into a PersonalResBean. The only shared state
 * touched is SessionKeyConst.bizRequestIdentifyStr, which the parser overwrites.
 */
package net.sourceforge.gallarel.session.util;

import net.sourceforge.gallarel.cardbag.bean.PersonalResBean;
import net.sourceforge.gallarel.cardbag.network.Converts;
import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.session.consts.HttpConsts;
import net.sourceforge.gallarel.session.consts.SessionKeyConst;

public final class HttpMsgUtil {

	private static final String TAG = "HttpMsgUtil";
	
	/**
	 * 生成报文
	 * 
	 * @param sessionKeyId
	 * @param cmds
	 * @return
	 */
	public static byte[] buildHttpData(byte[] sessionKeyId, byte[] cmds) {
		// The 11 extra bytes are 1 start byte, 4 ID bytes, 4 length bytes, 1 checksum byte and 1
		// end byte, so a 20-byte cmds yields a 31-byte frame.
		byte[] retData = new byte[cmds.length + 11];
		int offset = 0;
		/** 帧头 */
		retData[offset] = HttpConsts.HTTP_DATA_F1;
		offset += 1;
		/** 会话密钥ID */
		System.arraycopy(sessionKeyId, 0, retData, offset, 4);
		// Only the first 4 bytes of sessionKeyId are taken, and a shorter array makes the copy
		// above throw.
		offset += 4;
		/** 指令长度 */
		System.arraycopy(CommonMethods.str2bytes(CommonMethods.valueOfInt(cmds.length, 8)), 0, retData, offset, 4);
		// valueOfInt formats cmds.length to 8 characters and str2bytes converts the result. Only
		// the first 4 resulting bytes are copied, so the conversion must give at least 4 bytes.
		offset += 4;
		/** 指令 */
		System.arraycopy(cmds, 0, retData, offset, cmds.length);
		offset += cmds.length;
		/** 校验和 */
		retData[offset] = SessionKeyUtil.computeLRC(retData, offset);
		// offset was the count of bytes already written when the checksum was taken, so the
		// checksum covers the start byte through the payload. After this step offset is the last
		// index, which is kept for the end byte.
		offset += 1;
		/** 帧尾 */
		retData[offset] = HttpConsts.HTTP_DATA_F6;
		return retData;
	}
	
	/**
	 * 生成获取会话密钥的指令
	 * 
	 * @return
	 */
	public static byte[] buildGetSessionKeyRequest(byte[] RSAdata) {
		// The frame layout is the same 11-byte one as in buildHttpData, but the ID field always
		// comes from DEFAULT_SESSION_KEY_ID and never from SessionKeyConst.sessionKeyId.
		byte[] getSessionKeyRequestData = new byte[RSAdata.length + 11];
		int offset = 0;
		/** 帧头 */
		getSessionKeyRequestData[offset] = HttpConsts.HTTP_DATA_F1;
		offset += 1;
		/** 会话密钥ID */
		byte[] sessionKeyIdData = CommonMethods.str2bytes(SessionKeyConst.DEFAULT_SESSION_KEY_ID);
		System.arraycopy(sessionKeyIdData, 0, getSessionKeyRequestData, offset, 4);
		offset += 4;
		/** 指令长度 */
		System.arraycopy(CommonMethods.str2bytes(CommonMethods.valueOfInt(RSAdata.length, 8)), 0, getSessionKeyRequestData, offset, 4);
		offset += 4;
		/** 指令 */
		System.arraycopy(RSAdata, 0, getSessionKeyRequestData, offset, RSAdata.length);
		offset += RSAdata.length;
		/** 校验和 */
		getSessionKeyRequestData[offset] = SessionKeyUtil.computeLRC(getSessionKeyRequestData, offset);
		offset += 1;
		/** 帧尾 */
		getSessionKeyRequestData[offset] = HttpConsts.HTTP_DATA_F6;
		return getSessionKeyRequestData; 
	}

	public static byte[] buildHttpF4(String f4Tag, String cardNumber) {
		String version = Converts.asciiToHex("1.11");
		String keepDate = "000000";
		// The header is a single string made of f4Tag, the converted version and six zero
		// characters, and it is turned into bytes by one str2bytes call.
		String f4Head = f4Tag + version +keepDate;
		byte[] f4HeadByte = CommonMethods.str2bytes(f4Head);
		LogUtil.e(TAG, "msgF4HeaderData len: " + f4HeadByte.length);
		byte[] f4Body = CommonMethods.str2bytes(cardNumber);//卡数据
		LogUtil.e(TAG, "msgF4BodyData len: " + f4Body.length);
		int f4Len = f4HeadByte.length + f4Body.length;
		LogUtil.e(TAG, "msgF4DataLen len: " + f4Len);
		String dataLen = ""; 
		// The length prefix follows the BER definite-length form. Lengths up to 127 take a single
		// byte, and larger ones get 81, 82 or 83 followed by 1, 2 or 3 length bytes. For example,
		// f4Len 300 takes the 82 branch, which gives six characters and a dataLenLen of 3.
		if (f4Len >= 0 && f4Len <= 127) {
			dataLen = CommonMethods.Int2HexStr(f4Len,2);
		} else if (f4Len >= 128 && f4Len <= 255) {
			dataLen = CommonMethods.Int2HexStr(f4Len,2);
			dataLen = "81" + dataLen;
		} else if (f4Len >= 256 && f4Len <= 65535) {
			dataLen = CommonMethods.Int2HexStr(f4Len,4);
			dataLen = "82" + dataLen;
		} else if (f4Len >= 65536 && f4Len <= 16777215) {
			dataLen = CommonMethods.Int2HexStr(f4Len,6);
			dataLen = "83" + dataLen;
		}
		// Above 16777215 no branch matches, so dataLen keeps its initial "" and dataLenLen is 0,
		// and the result carries no length prefix.
		int dataLenLen = dataLen.length()/2;
		LogUtil.e(TAG, "msgF4DataLenHex : " + dataLen);
		byte[] f4LenByte = CommonMethods.str2bytes(dataLen);
		// The array is sized exactly for the prefix, header and body, which relies on str2bytes
		// returning dataLen.length()/2 bytes for the prefix.
		byte[] f4 = new byte[dataLenLen + f4Len];
		int offset = 0;
		System.arraycopy(f4LenByte, 0, f4, offset, dataLenLen);
		offset += dataLenLen;
		System.arraycopy(f4HeadByte, 0, f4, offset, f4HeadByte.length);
		offset += f4HeadByte.length;
		System.arraycopy(f4Body, 0, f4, offset, f4Body.length);
		offset += f4Body.length;
		return f4;
	}
	
	/**
	 * 业务请求报文封装		                       
	 * @param bizRequestIdentifyStr	业务请求标识
	 */
	public static byte[] buildPersonalRequestData(String appAid, String bizRequestIdentifyStr, String imei, String seResponse) {
		int index = 0;
		int len = 0;
		String Tag = "";
		byte[] bTemp;
		// The fields are written one after another into this fixed 1000-byte buffer, and only the
		// used part is copied out at the end. If the fields total more than 1000 bytes, a
		// System.arraycopy throws.
		byte[] bRet = new byte[1000];
		
		for (int i = 0; i < bRet.length; i++) {
			bRet[i] = 0;
		}
		/* 消息类型: 9013 */
		Tag = "9013";
		// Every field is hex text, so its byte count is half its character count, and with an odd
		// length only length/2 bytes are copied.
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet,
				index, len);
		index += len;
		/* 业务代码 */
		Tag = "000000";
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* 接入码 */
		Tag = "0971";
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* 业务请求码 */
		Tag = "1111111111111111";
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* 业务请求标识 */
		Tag = bizRequestIdentifyStr;
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* ATS */
		Tag = "0000000000000000";
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* 卡AID */
		Tag = appAid;
		// The AID is left-padded with '0' to 40 characters, which is 20 bytes. A longer value is
		// not truncated and shifts every field after it.
		while (Tag.length() < 40) {
			Tag = "0" + Tag;
		}
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* 设备标识符 */
		Tag = imei;
		// The device identifier gets the same padding, to 32 characters or 16 bytes.
		while (Tag.length() < 32) {
			Tag = "0" + Tag;
		}
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		/* 手机型号 */
		Tag = "0000000000000000000000000000000000000000";
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		
		/* SE Response */
		Tag = seResponse;
		// With a 16-character request identifier the fields before this one take 87 bytes, which
		// leaves at most 913 bytes for seResponse.
		len = Tag.length() / 2;
		System.arraycopy(CommonMethods.stringToBytes(Tag), 0, bRet, index, len);
		index += len;
		
		bTemp = new byte[index];
		// This trims the result to the bytes actually written.
		System.arraycopy(bRet, 0, bTemp, 0, index);
		return bTemp;
	}
	
	/**
	 * 解析业务请求返回报文
	 * 
	 * MsgType|Bitmap|BizCode|ResCode|BizRequestCode|BizRequestIdentify|ATS|AppAid
	 * |DeviceType|PhoneModel|ServerRes
	 */
	public static PersonalResBean parsePersonalResData(String responseData) {
		PersonalResBean mPersonalResBean = new PersonalResBean();
		int index = 0;
		String Tag = "";
		byte[] bRet = new byte[2000];
		
		for (int i = 0; i < bRet.length; i++) {
			bRet[i] = 0;
		}
		// Offsets here count hex characters, not bytes. All fixed fields must be present, 188
		// characters in all before the server data, or substring throws
		// StringIndexOutOfBoundsException.
		Tag = responseData.substring(index, 4);
		LogUtil.e(TAG, "messageType: " + Tag);
		index += Tag.length();
		mPersonalResBean.setMessageType(Tag);
		/* Bitmap */
		Tag = responseData.substring(index, index + 16);
		LogUtil.e(TAG, "bitmap: " + Tag);
		index += 0x10;
		/* 业务代码 */
		Tag = responseData.substring(index, index + 6);
		LogUtil.e(TAG, "bizCode: " + Tag);
		index += 6;
		mPersonalResBean.setBizCode(Tag);
		/* 业务返回码 2位 */
		Tag = responseData.substring(index, index + 2);
		LogUtil.e(TAG, "resCode: " + Tag);
		index += 2;
		mPersonalResBean.setResCode(Tag);
		/* 业务请求码 16位 */
		Tag = responseData.substring(index, index + 16);
		LogUtil.e(TAG, "bizRequestCode: " + Tag);
		index += 16;
		mPersonalResBean.setBizRequestCode(Tag);
		/* 业务请求标识 16位 */
		Tag = responseData.substring(index, index + 16);
		LogUtil.e(TAG, "bizRequestIdentify: " + Tag);
		index += 16;
		// The parsed identifier also replaces the shared SessionKeyConst.bizRequestIdentifyStr
		// before the remaining fields are read. A later substring failure therefore leaves the new
		// value in place.
		SessionKeyConst.bizRequestIdentifyStr = Tag;
		mPersonalResBean.setBizRequestIdentify(Tag);
		/* ATS 16位 */
		Tag = responseData.substring(index, index + 16);
		LogUtil.e(TAG, "ats: " + Tag);
		index += 16;
		mPersonalResBean.setAts(Tag);
		/* 应用AID 40位 */
		Tag = responseData.substring(index, index + 40);
		LogUtil.e(TAG, "appAid: " + Tag);
		index += 40;
		mPersonalResBean.setAppAid(Tag);
		/* 设备标识 32位 */
		Tag = responseData.substring(index, index + 32);
		LogUtil.e(TAG, "deviceType: " + Tag);
		index += 32;
		mPersonalResBean.setDeviceType(Tag);
		/* 手机型号 */
		Tag = responseData.substring(index, index + 40);
		LogUtil.e(TAG, "phoneModel: " + Tag);
		index += 40;
		mPersonalResBean.setPhoneModel(Tag);
		/* 服务器返回数据 */
		Tag = responseData.substring(index);
		LogUtil.e(TAG, "serverRes: " + Tag);
		index += Tag.length();
		mPersonalResBean.setServerRes(Tag);
		
		return mPersonalResBean;
	}
	
}
