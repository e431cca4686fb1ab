/*
 * Builds the request for command 9011 and parses its reply, where a bitmap says which fields
 * follow. convertSendMsg writes a command type, a BITELEMENT_REQUEST value, a service type code,
 * and then a length-prefixed block of trade and card identifiers. convertSendReplyMsg first reads
 * a 16-hex-digit bitmap from ret. For each set bit that it knows, it moves the fields for that bit
 * into share, including a list of application entries stored under APP_LIST. convertReplyErrorMsg
 * answers every failure with a constant.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces.cmd;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.sourceforge.gallarel.cardbag.business.interfaces.BaseCommand;
import net.sourceforge.gallarel.cardbag.business.interfaces.BitMap;
import net.sourceforge.gallarel.cardbag.business.interfaces.ByteBuffer;

public class Command9011 extends BaseCommand {

	@Override
	public String convertSendMsg() throws Exception {

		StringBuffer msg = new StringBuffer();
		msg.append(convertMsgField("COMMAND_TYPE", "HEX",
				4));
		// The same literal hex value is passed for every request; nothing in this command switches
		// it the way Specification7d9d4 does.
		msg.append(this.getHexString("BITELEMENT_REQUEST", "0000040000000010",
				"HEX", 16));
		msg.append(convertMsgField("SERVERTYPECODE", "HEX",
				4));

		// The variable block is built on its own so that its length is known before it goes into
		// msg; its declared widths sum to 20+14+3+16+32+8+2 = 95.
		StringBuffer LLLVAR = new StringBuffer();
		LLLVAR.append(convertMsgField("TRADE_NO", "ans", 20));
		LLLVAR.append(convertMsgField("TRADE_TIME", "ans",
				14));
		LLLVAR.append(convertMsgField("DEVICE_TYPE", "ans",
				3));
		LLLVAR.append(convertMsgField("SERVER_REQUEST_CODE",
				"ans", 16));
		LLLVAR.append(convertMsgField("ATS", "ans", 32));
		LLLVAR.append(convertMsgField("UID", "ans", 8));
		LLLVAR.append(convertMsgField("APP_INSTALLED_TAG",
				"ans", 2));
		// The 4-wide length from getLLLenth must come before the block, which is why the block is
		// finished first.
		msg.append(this.getLLLenth(LLLVAR.toString(), 4)).append(
				LLLVAR.toString());

		return msg.toString();
	}

	@Override
	public void convertSendReplyMsg(ByteBuffer ret) throws Exception {

		// The bitmap is read before anything else because it decides which fields follow; it is
		// stored in share and read back from there.
		share.put("BITMAP_CODE", this.splitMsgField("BITMAP_CODE", ret,
				"HEX", 16));
		Vector<Integer> BMTable = BitMap.generateBitMap(
				(String) share.get("BITMAP_CODE"), 64);

		// Fields are taken from ret in the order this vector lists the set bits, so each case must
		// read exactly its own fields; an extra or missing read would shift every later field.
		for (int i : BMTable) {
			switch (i) {
			case 39:
				share.put("RESPONSE_CODE", this.splitMsgField("RESPONSE_CODE",
						ret, "ans", 2));
				break;
			// The block for bit 60 holds a 4-hex length that is dropped, then fixed fields with
			// declared widths 20+14+32+8+6 = 80, then the application list.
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
				share.put("RESULT_CODE", this.splitMsgField("RESULT_CODE",
						ret, "ans", 6));

				// Each entry of the list read by getMsgListField uses this layout; APK_DES is the
				// only variable "an..999" field, and it is given 0 as its width.
				List<FieldProperty> fieldProperties1 = new ArrayList<FieldProperty>();
				fieldProperties1.add(new FieldProperty("APK_ID",
						"ans", 10));
				fieldProperties1.add(new FieldProperty("APK_NAME",
						"ans", 20));
				fieldProperties1.add(new FieldProperty("APK_VERSION",
						"ans", 4));
				fieldProperties1.add(new FieldProperty("APK_DES",
						"an..999", 0));
				fieldProperties1.add(new FieldProperty("APK_UPDATE",
						"ans", 2));
				fieldProperties1.add(new FieldProperty("APK_LOG",
						"ans", 32));
				fieldProperties1.add(new FieldProperty("APK_CARD_LOG",
						"ans", 32));

				fieldProperties1.add(new FieldProperty("AID",
						"ans", 32));
				fieldProperties1.add(new FieldProperty("APP_VERSION",
						"ans", 4));
				fieldProperties1.add(new FieldProperty("APP_STATE",
						"ans", 2));
				fieldProperties1.add(new FieldProperty("ONLINE_DATE",
						"ans", 14));
				fieldProperties1.add(new FieldProperty("FILE_SIZE",
						"ans", 8));

				share.put("APP_LIST",
						this.getMsgListField(ret, fieldProperties1));

				break;
			// Bit 61 is accepted, but nothing is read from ret for it.
			case 61:
				break;
			// Any other bit is only logged; its field is not read from ret.
			default:
				Log.e("Specification7d9d4", "位元表标识不存在");
				break;
			}
		}

	}

	/**
	 * Every error reply is the two characters "00", whatever exceptionId holds.
	 */
	@Override
	public String convertReplyErrorMsg(String exceptionId) throws Exception {

		StringBuffer msg = new StringBuffer();
		msg.append("00");

		return msg.toString();
	}
}
