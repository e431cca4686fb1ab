/*
 * Holds the one-byte start and end markers that HttpMsgUtil writes around every outgoing frame.
 */
package net.sourceforge.gallarel.session.consts;

public final class HttpConsts {

	/**
	 * 空中报文数据头(1个字节) + [会话密钥 (4个字节) + 指令长度 (4字节)] + 指令 + 校验和 + 空中报文尾(1个字节)
	 * 不包含10报文，数据是应用业务报文F4或者01前端指令
	 */
	public static final byte HTTP_DATA_F1 = (byte) 0x02;
	/** 尾 */
	public static final byte HTTP_DATA_F6 = (byte) 0x03;
	
}
