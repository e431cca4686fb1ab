/*
 * Builds the request for a load (圈存) transaction and reads its reply into share. The request sends
 * trade identifiers, the SE id, AID, bank id, user name and amount, and then SE_RESPONSE as a
 * variable hex field at the end. The reply repeats the trade identifiers, SE id and AID, then
 * gives a response code, an end flag and a variable RESPONSE_APDU. The error reply uses the same
 * layout as the reply, with exceptionId as the response code.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

/**
 * 圈存
 */
public class CommandQuancun extends BaseCommand {

    @Override
    public String convertSendMsg() throws Exception {

        StringBuffer msg = new StringBuffer();
        msg.append(convertMsgField("COMMAND_TYPE", "HEX",
                2));
        msg.append(convertMsgField("TRADE_NO", "n", 20));
        msg.append(convertMsgField("TRADE_TIME", "n", 14));
        msg.append(convertMsgField("DEVICE_TYPE", "n", 2));
        msg.append(convertMsgFieldSeId());
        msg.append(convertMsgField("AID", "an", 32));
        msg.append(convertMsgField("BANKID", "n", 16));
        msg.append(convertMsgField("USERNAME", "ans", 20));
        // MONEY is formatted as an 8-wide "n" field, so the amount has to fit in 8 characters of
        // that format.
        msg.append(convertMsgField("MONEY", "n", 8));
        // SE_RESPONSE is last and passes 0 as its width; as a "varHex" field it is not limited to
        // a fixed size the way the fields before it are.
        msg.append(convertMsgField("SE_RESPONSE", "varHex",
                0, true));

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
        // The SE id sits between TRADE_TIME and AID in the reply, so it must be read here for AID
        // to line up.
        splitResponseSeId(ret);
        share.put("AID", this.splitMsgField("AID", ret, "an",
                32));
        share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE", ret,
                "HEX", 6));
        share.put("END_FLAG",
                this.splitMsgField("END_FLAG", ret, "HEX", 2));
        // RESPONSE_APDU is read last with the same "varHex", 0, true form that the request uses
        // for SE_RESPONSE.
        share.put("RESPONSE_APDU", this.splitMsgField("RESPONSE_APDU", ret
                , "varHex", 0, true));
    }

    /**
     * The error reply has no DEVICE_TYPE, BANKID, USERNAME or MONEY. It repeats the reply's
     * leading fields, puts exceptionId in RESPONSE_CODE and "01" in END_FLAG, and adds "FF" where
     * the reply would carry RESPONSE_APDU.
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
