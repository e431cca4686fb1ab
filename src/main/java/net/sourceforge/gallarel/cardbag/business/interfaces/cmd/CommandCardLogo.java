/*
 * Asks for a card's logo and name by AID and reads the answer into share. The request carries the
 * command type, trade number and time, device type, SE id and AID. convertSendReplyMsg reads the
 * reply fields from ret in wire order, using splitResponseSeId for the SE id. convertReplyErrorMsg
 * builds a string shaped like a reply that carries exceptionId as its response code.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

/**
 * 获取卡logo，卡名称
 */
public class CommandCardLogo extends BaseCommand {

	@Override
	public String convertSendMsg() throws Exception {

		StringBuffer msg = new StringBuffer();

		msg.append(convertMsgField("COMMAND_TYPE", "HEX",
				2));
		msg.append(convertMsgField("TRADE_NO", "n", 20));
		msg.append(convertMsgField("TRADE_TIME", "n", 14));
		msg.append(convertMsgField("DEVICE_TYPE", "n", 2));
		// The SE id is written by a helper between DEVICE_TYPE and AID; the reply has it in the
		// same place, after TRADE_TIME.
		msg.append(convertMsgFieldSeId());
		msg.append(convertMsgField("AID", "an", 32));
		return msg.toString();
	}

	@Override
	public void convertSendReplyMsg(ByteBuffer ret) throws Exception {

		share.put("COMMAND_TYPE", this.splitMsgField("COMMAND_TYPE", ret,
				"HEX", 2));
		share.put("TRADE_NO", this.splitMsgField("TRADE_NO", ret,
				"n", 20));
		share.put("TRADE_TIME", this.splitMsgField("TRADE_TIME", ret,
				"n", 14));
		// The SE id must be read at this point so that AID and the fields after it start at the
		// right offset.
		splitResponseSeId(ret);
		share.put("AID", this.splitMsgField("AID", ret, "an",
				32));
		share.put("APP_NAME", this.splitMsgField("APP_NAME", ret,
				"an", 20));
        share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE", ret,
                        "HEX", 6));
        share.put("END_FLAG",
                this.splitMsgField("END_FLAG", ret, "HEX", 2));
		// The logo URL is read last, after END_FLAG, as a variable "ans.." field with 1000 passed
		// as its length.
		share.put("APP_LOGO_URL", this.splitMsgField("APP_LOGO_URL", ret,
				"ans..", 1000));
	}

	/**
	 * The error reply follows the successful reply's order up to END_FLAG but leaves out APP_NAME.
	 * RESPONSE_CODE is taken from exceptionId, END_FLAG is set to "01", and the string ends with a
	 * literal "FF".
	 */
	@Override
	public String convertReplyErrorMsg(String exceptionId) throws Exception {
		StringBuffer msg = new StringBuffer();
		msg.append(convertMsgField("COMMAND_TYPE", "HEX",
				2));
		msg.append(convertMsgField("TRADE_NO", "n", 20));
		msg.append(convertMsgField("TRADE_TIME", "n", 14));
		msg.append(convertMsgFieldSeId());
		msg.append(convertMsgField("AID", "an", 32));
		msg.append(convertErrorMsgField("RESPONSE_CODE", exceptionId,
				"HEX", 6));
		msg.append(convertErrorMsgField("END_FLAG","01",
				"HEX", 2));
		msg.append("FF");
		return msg.toString();
	}
}
