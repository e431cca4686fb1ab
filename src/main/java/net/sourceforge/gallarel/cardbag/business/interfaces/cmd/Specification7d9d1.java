/*
 * Builds the request for placing an order for a personal account (个号下单) and reads its reply into
 * share. The request sends the trade identifiers, the SE id, three user identity fields and then
 * SE_RESPONSE as variable hex. The reply has no AID; after END_FLAG it carries a variable
 * RESULT_MESSAGE and then RESPONSE_APDU. On error, exceptionId fills both the response code and
 * the result message.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

/**
 * 个号下单
 */
public class Specification7d9d1 extends BaseCommand {

    @Override
    public String convertSendMsg() throws Exception {
        StringBuffer msg = new StringBuffer();
        msg.append(convertMsgField("COMMAND_TYPE", "HEX",
                2));
        msg.append(convertMsgField("TRADE_NO", "n", 20));
        msg.append(convertMsgField("TRADE_TIME", "n", 14));
        msg.append(convertMsgField("DEVICE_TYPE", "n", 2));
        msg.append(convertMsgFieldSeId());
        // USER_NAME is the only variable-length "ans.." field among the identity fields;
        // USER_ID_NO and USER_ID_TYPE are fixed "ans" fields of 18 and 2. All three pass the extra
        // true flag.
        msg.append(convertMsgField("USER_NAME",
                "ans..", 10,true));
        msg.append(convertMsgField("USER_ID_NO", "ans",
                18,true));
        msg.append(convertMsgField("USER_ID_TYPE", "ans",
                2,true));

        // SE_RESPONSE goes last with width 0, after the identity fields.
        msg.append(convertMsgField("SE_RESPONSE", "varHex", 0, true));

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
        // The SE id is read directly after TRADE_TIME; unlike CommandQuancun, no AID follows it,
        // and RESPONSE_CODE comes next.
        splitResponseSeId(ret);

        share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE", ret,
                "HEX", 6));
        share.put("END_FLAG",
                this.splitMsgField("END_FLAG", ret, "HEX", 2));

        // RESULT_MESSAGE sits between END_FLAG and RESPONSE_APDU, so it must be read before the
        // APDU for the APDU to start at the right place.
        share.put("RESULT_MESSAGE", this.splitMsgField("RESULT_MESSAGE", ret, "ans..", 100,true));

        share.put("RESPONSE_APDU", this.splitMsgField("RESPONSE_APDU", ret
                , "varHex", 0, true));
    }

    /**
     * The error reply keeps the reply's order through END_FLAG, writes exceptionId again as
     * RESULT_MESSAGE, and ends with "FF" where the reply would have RESPONSE_APDU.
     */
    @Override
    public String convertReplyErrorMsg(String exceptionId) throws Exception {
        StringBuffer msg = new StringBuffer();
        msg.append(convertMsgField("COMMAND_TYPE", "HEX",
                2));
        msg.append(convertMsgField("TRADE_NO", "n", 20));
        msg.append(convertMsgField("TRADE_TIME", "n", 14));
        msg.append(convertMsgFieldSeId());
        msg.append(convertErrorMsgField("RESPONSE_CODE", exceptionId,
                "HEX", 6));
        msg.append(convertErrorMsgField("END_FLAG","01",
                "HEX", 2));
        msg.append(convertErrorMsgField("RESULT_MESSAGE", exceptionId, "ans..", 100,true));
        msg.append("FF");
        return msg.toString();
    }
}
