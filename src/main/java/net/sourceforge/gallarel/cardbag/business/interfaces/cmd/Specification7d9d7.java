/*
 * Builds the request for freezing an account (冻结账号) and reads its reply into share. The request
 * sends the trade identifiers, device type and SE id, then SE_RESPONSE as variable hex. The reply
 * and the error reply have no SE id. They carry only the command type, the trade number and time,
 * a response code and an end flag; the reply then adds RESPONSE_APDU.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

/**
 * 冻结账号
 */
public class Specification7d9d7 extends BaseCommand {

    @Override
    public String convertSendMsg() throws Exception {
        StringBuffer msg = new StringBuffer();
        msg.append(convertMsgField("COMMAND_TYPE", "HEX",
                2));
        msg.append(convertMsgField("TRADE_NO", "n", 20));
        msg.append(convertMsgField("TRADE_TIME", "n", 14));
        msg.append(convertMsgField("DEVICE_TYPE", "n", 2));
        msg.append(convertMsgFieldSeId());
        // SE_RESPONSE is the last request field, with width 0 and the extra true flag.
        msg.append(convertMsgField("SE_RESPONSE",
                "varHex", 0, true));

        return msg.toString();
    }

    @Override
    public void convertSendReplyMsg(ByteBuffer ret) throws Exception {
        // No SE id is read from this reply: RESPONSE_CODE comes straight after TRADE_TIME.
        share.put("COMMAND_TYPE", this.splitMsgField("COMMAND_TYPE", ret,
                "HEX", 2));
        share.put("TRADE_NO", this.splitMsgField("TRADE_NO", ret,
                "n", 20));
        share.put("TRADE_TIME", this.splitMsgField("TRADE_TIME", ret,
                "n", 14));
        share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE", ret,
                "HEX", 6));
        share.put("END_FLAG", this.splitMsgField("END_FLAG", ret,
                "HEX", 2));
        share.put("RESPONSE_APDU", this.splitMsgField("RESPONSE_APDU",
                ret, "varHex", 0, true));
    }

    /**
     * The error reply copies the reply's layout through END_FLAG, with exceptionId as
     * RESPONSE_CODE and "01" as END_FLAG, and adds "FF" where RESPONSE_APDU would be.
     */
    @Override
    public String convertReplyErrorMsg(String exceptionId) throws Exception {
        StringBuffer msg = new StringBuffer();
        msg.append(convertMsgField("COMMAND_TYPE", "HEX",
                2));
        msg.append(convertMsgField("TRADE_NO", "n", 20));
        msg.append(convertMsgField("TRADE_TIME", "n", 14));
        msg.append(convertErrorMsgField("RESPONSE_CODE", exceptionId,
                "HEX", 6));
        msg.append(convertErrorMsgField("END_FLAG","01",
                "HEX", 2));
        msg.append("FF");
        return msg.toString();
    }
}
