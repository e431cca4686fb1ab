/*
 * Builds the request for opening account transactions (账户交易开通) in the bitmap format and parses the
 * bitmap-driven reply into share. convertSendMsg picks one of two BITELEMENT_REQUEST literals
 * depending on whether SE_RESPONSE is empty. It then writes a length-prefixed block of trade, card
 * and application fields, followed by SE_RESPONSE. convertSendReplyMsg reads the reply bitmap and
 * then the fields for bits 39, 60 and 61 in the order the bitmap lists them. The error reply is
 * empty.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import android.util.Log;

import java.util.Vector;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.BitMap;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

/**
 * 账户交易开通
 */
public class Specification7d9d4 extends BaseCommand {

	@Override
	public String convertSendMsg() throws Exception {
		
		StringBuffer msg = new StringBuffer();
		msg.append(convertMsgField("COMMAND_TYPE", "HEX",
				4));
		// SE_RESPONSE decides which of the two literals is sent, so the value sent for
		// BITELEMENT_REQUEST changes whenever an SE response is present.
		if(this.getString("SE_RESPONSE").equals("")){
            msg.append(this.getHexString("BITELEMENT_REQUEST",
                    "0000040000000010", "HEX", 16));
		}else{
            msg.append(this.getHexString("BITELEMENT_REQUEST",
                    "0000040000000014", "HEX", 16));
		}
		msg.append(convertMsgField("SERVERTYPECODE", "HEX",
				4));

		// The declared widths of the block sum to 20+14+3+16+32+8+32+4 = 129; getLLLenth measures
		// the block as built.
		StringBuffer LLLVar = new StringBuffer();
		LLLVar.append(convertMsgField("TRADE_NO", "ans", 20));
		LLLVar.append(convertMsgField("TRADE_TIME", "ans",
				14));
		LLLVar.append(convertMsgField("DEVICE_TYPE", "ans",
				3));
		LLLVar.append(convertMsgField("SERVER_REQUEST_CODE",
				"ans", 16));
		LLLVar.append(convertMsgField("ATS", "ans", 32));
		LLLVar.append(convertMsgField("UID", "ans", 8));
		LLLVar.append(convertMsgField("AID", "ans", 32));
        LLLVar.append(convertMsgField("APP_VERSION", "ans",
                4));
        msg.append(this.getLLLenth(LLLVar.toString(), 4)).append(
                LLLVar.toString());
        // SE_RESPONSE is appended after the length-prefixed block, so it is not counted in that
        // length.
        msg.append(convertMsgField("SE_RESPONSE", "HEX", 0));
		
		return msg.toString();
	}


	@Override
	public void convertSendReplyMsg(ByteBuffer ret) throws Exception {

        // The bitmap must be read first because every later read depends on which bits it has set.
        share.put("BITMAP_CODE", this.splitMsgField("BITMAP_CODE", ret,
                "HEX", 16));
        Vector<Integer> BMTable = BitMap.generateBitMap(
                (String) share.get("BITMAP_CODE"), 64);

        // Each case reads only its own fields from ret, in the order of the bits in the vector; a
        // bit with no case is logged and reads nothing.
        for (int BM : BMTable) {
            switch (BM) {
                case 39:
                    share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE",
                            ret, "ans", 2));
                    break;
                // After the dropped 4-hex length, the fixed fields have declared widths
                // 20+14+32+8+32+4+6+2 = 118.
                case 60:
                    // length prefix of the field, not used further
                    this.splitMsgField("RESPONSE_LEN", ret, "HEX", 4);
                    share.put("TRADE_NO", this.splitMsgField("TRADE_NO", ret,
                            "ans", 20));
                    share.put("TRADE_TIME", this.splitMsgField("TRADE_TIME", ret,
                            "ans", 14));
                    share.put("ATS", this.splitMsgField("ATS", ret,
                            "ans", 32));
                    share.put("UID", this.splitMsgField("UID", ret,
                            "ans", 8));
                    share.put("AID", this.splitMsgField("AID", ret,
                            "ans", 32));
                    share.put("APP_VERSION", this.splitMsgField("APP_VERSION", ret,
                            "ans", 4));
                    share.put("RESULT_CODE", this.splitMsgField("RESULT_CODE", ret,
                            "ans", 6));
                    share.put("END_FLAG", this.splitMsgField("END_FLAG", ret,
                            "ans", 2));
                    break;
                // Unlike the CommandQuancun reply, RESPONSE_APDU is read here without the extra
                // true argument.
                case 61:
                    share.put("RESPONSE_APDU", this.splitMsgField("RESPONSE_APDU", ret
                            , "varHex", 0));
                    break;
                default:
                    Log.e("Specification7d9d4", "位元表标识不存在");
                    break;
            }
        }
	}

	/**
	 * Every error reply here is an empty string; exceptionId is not used.
	 */
	@Override
	public String convertReplyErrorMsg(String exceptionId) throws Exception {
		StringBuffer msg = new StringBuffer();
		return msg.toString();
	}
}
