/*
 * Builds the request for opening linked transactions (关联交易开通) and parses the bitmap-driven reply
 * into share. convertSendMsg picks one of four BITELEMENT_REQUEST literals, depending on whether
 * MAIN_PAN and SE_RESPONSE are empty, and writes MAIN_PAN only when it is present. It then writes
 * the trade code, service type, private user fields, a length-prefixed request block and
 * SE_RESPONSE. convertSendReplyMsg reads the fields for bits 2, 3, 39, 60 and 61. The error reply
 * is empty.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import android.util.Log;

import java.util.Vector;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.BitMap;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

/**
 * 关联交易开通
 */
public class Specification7d9d5 extends BaseCommand {

    @Override
    public String convertSendMsg() throws Exception {
        StringBuffer msg = new StringBuffer();
        msg.append(convertMsgField("COMMAND_TYPE", "HEX",
                4));

        // The four literals cover the 2×2 cases: MAIN_PAN empty or not, combined with SE_RESPONSE
        // empty or not.
        if(this.getString("MAIN_PAN").equals("")){
            if(this.getString("SE_RESPONSE").equals("")){
                msg.append(this.getHexString("BITELEMENT_REQUEST",
                        "2000040000010010", "HEX", 16));
            }else{
                msg.append(this.getHexString("BITELEMENT_REQUEST",
                        "2000040000010014", "HEX", 16));
            }

        }else {
            if(this.getString("SE_RESPONSE").equals("")){
                msg.append(this.getHexString("BITELEMENT_REQUEST",
                        "6000040000010010", "HEX", 16));
            }else{
                msg.append(this.getHexString("BITELEMENT_REQUEST",
                        "6000040000010014", "HEX", 16));
            }
            // MAIN_PAN is written only in this branch, right after the bitmap, so its presence
            // must agree with the literal chosen above.
            msg.append(convertMsgField("MAIN_PAN",
                    "an...999", 0));
        }

        msg.append(convertMsgField("TRADE_CODE", "HEX", 6));
        msg.append(convertMsgField("SERVERTYPECODE", "HEX",
                4));
        // The private user fields have fixed declared widths 20+2+18+16+8 = 64 and are written
        // outside the length-prefixed block.
        msg.append(convertMsgField("PRIVATEINFO_USERNAME", "ans", 20));
        msg.append(convertMsgField("PRIVATEINFO_IDTYPE", "ans", 2));
        msg.append(convertMsgField("PRIVATEINFO_IDNUM", "ans", 18));
        msg.append(convertMsgField("PRIVATEINFO_PHONENUM", "ans", 16));
        msg.append(convertMsgField("PRIVATEINFO_RESERVED", "ans", 8));

        // The declared widths of the block sum to 16+8+32+32+15+20 = 123; this total is what
        // getLLLenth prefixes.
        StringBuffer LLLVar = new StringBuffer();
        LLLVar.append(convertMsgField("SERVER_REQUEST_CODE", "ans", 16));
        LLLVar.append(convertMsgField("SERVER_REQUEST_PROCESS", "ans", 8));
        LLLVar.append(convertMsgField("ATS", "ans", 32));
        LLLVar.append(convertMsgField("AID", "ans", 32));
        LLLVar.append(convertMsgField("SERVER_REQUEST_DEVICE", "ans", 15));
        LLLVar.append(convertMsgField("SERVER_REQUEST_MOBILETYPE", "ans", 20));

        msg.append(this.getLLLenth(LLLVar.toString(), 4)).append(
                LLLVar.toString());
        // SE_RESPONSE follows the block and is not counted in its length prefix.
        msg.append(convertMsgField("SE_RESPONSE", "HEX", 0));

        return msg.toString();
    }


    @Override
    public void convertSendReplyMsg(ByteBuffer ret) throws Exception {

        share.put("BITMAP_CODE", this.splitMsgField("BITMAP_CODE", ret,
                "HEX", 16));
        Vector<Integer> BMTable = BitMap.generateBitMap(
                (String) share.get("BITMAP_CODE"), 64);

        // Reads follow the order of the bits in the vector, so MAIN_PAN (bit 2) and TRADE_CODE
        // (bit 3) are taken before the later fields when the vector lists them first.
        for (int BM : BMTable) {
            switch (BM) {
                // MAIN_PAN is read as the same variable "an...999" field that convertSendMsg
                // writes.
                case 2:
                    share.put("MAIN_PAN", this.splitMsgField("MAIN_PAN", ret, "an...999", 0));
                    break;
                case 3:
                    share.put("TRADE_CODE", this.splitMsgField("TRADE_CODE", ret, "HEX", 6));
                    break;
                case 39:
                    share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE",
                            ret, "ans", 2));
                    break;
                // Bit 60 here holds only a dropped 4-hex length and two fields, with declared
                // widths 16+8 = 24.
                case 60:
                    // length prefix of the field, not used further
                    this.splitMsgField("RESPONSE_LEN", ret, "HEX", 4);
                    share.put("SERVER_REQUEST_CODE", this.splitMsgField("SERVER_REQUEST_CODE", ret,
                            "ans", 16));
                    share.put("SERVER_REQUEST_PROCESS", this.splitMsgField("SERVER_REQUEST_PROCESS", ret,
                            "ans", 8));
                    break;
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
