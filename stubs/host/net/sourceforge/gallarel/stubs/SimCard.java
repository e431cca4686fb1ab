/*
 * Stand-in for the transit card and the phone's NFC reader (a device): one PBOC-style e-wallet
 * card that answers the APDUs of the app and of the back-end stand-in. MF (3F00, 1PAY.SYS.DDF01)
 * holds files 0005 and 0x0A; the wallet application (3F01, AppConst.CARD_APP_AID) holds file 0015
 * (card number at bytes 12..19, expiry yyyyMMdd at 24..27), the balance, the online counter and a
 * transaction log (SFI 0x18). Commands: SELECT by name or file id, READ BINARY, READ RECORD,
 * GET BALANCE (805C), GET CHALLENGE (0084), EXTERNAL AUTHENTICATE (0082), INITIALIZE FOR LOAD
 * (8050), CREDIT FOR LOAD (8052), transaction proof (805A) and UPDATE BINARY with MAC (04D6), the
 * validity update. It can drop out before a command or lose its answer after carrying one out,
 * as a card pulled away does. ShadowCardIsoDep plugs it into Robolectric's IsoDep.
 */
package net.sourceforge.gallarel.stubs;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.commons.CommonMethods;

public class SimCard {
	static final String MF_NAME = CommonMethods.bytesToHex("1PAY.SYS.DDF01".getBytes());
	private static final Map<String, SimCard> CARDS = new HashMap<String, SimCard>();

	private final byte[] id;
	private final byte[] f0005 = new byte[32];
	private final byte[] f000A = new byte[28];
	private final byte[] f0015 = new byte[30];
	private long balance;
	private int onlineCounter;
	private final List<String> log = new ArrayList<String>();
	private final Map<Integer, String> proofs = new HashMap<Integer, String>();

	private boolean present = true;
	private boolean inAdf;
	private String challenge;
	private String[] pending;
	private String dropBefore;
	private String loseAnswerOf;

	/**
	 * @param cardNo 16 digits
	 * @param balanceCents the wallet's balance in cents
	 * @param expiry yyyyMMdd
	 */
	public SimCard(String cardNo, long balanceCents, String expiry) {
		this.balance = balanceCents;
		byte[] no = CommonMethods.stringToBytes(cardNo);
		System.arraycopy(no, 0, f0015, 12, 8);
		System.arraycopy(CommonMethods.stringToBytes("31000000"), 0, f0015, 0, 4);
		System.arraycopy(CommonMethods.stringToBytes("20200101"), 0, f0015, 20, 4);
		System.arraycopy(CommonMethods.stringToBytes(expiry), 0, f0015, 24, 4);
		System.arraycopy(no, 0, f000A, 20, 8);
		System.arraycopy(CommonMethods.stringToBytes("0100"), 0, f0005, 0, 2);
		id = CommonMethods.stringToBytes(cardNo.substring(8));
		synchronized (CARDS) {
			CARDS.put(CommonMethods.bytesToHex(id), this);
		}
	}

	static SimCard forTag(Tag tag) {
		synchronized (CARDS) {
			return tag == null ? null : CARDS.get(CommonMethods.bytesToHex(tag.getId()));
		}
	}

	/** The intent that the NFC foreground dispatch hands the activity when the card is tapped. */
	public Intent tapIntent() {
		present = true;
		inAdf = false;
		challenge = null;
		pending = null;
		Tag tag = Tag.createMockTag(id, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_ID, id);
	}

	/** The card leaves the field just before the next command that starts with prefix. */
	public void dropBefore(String prefix) {
		dropBefore = prefix.toUpperCase();
	}

	/** The card carries out the next command that starts with prefix, then leaves before answering. */
	public void loseAnswerOf(String prefix) {
		loseAnswerOf = prefix.toUpperCase();
	}

	public long getBalance() {
		return balance;
	}

	public int getOnlineCounter() {
		return onlineCounter;
	}

	public String getExpiry() {
		return CommonMethods.bytesToHex(f0015).substring(48, 56);
	}

	synchronized byte[] transceive(byte[] apdu) throws IOException {
		String cmd = CommonMethods.bytesToHex(apdu);
		if (!present || dropBefore != null && cmd.startsWith(dropBefore)) {
			present = false;
			dropBefore = null;
			throw new TagLostException("card left the field");
		}
		String answer = execute(cmd);
		if (loseAnswerOf != null && cmd.startsWith(loseAnswerOf)) {
			present = false;
			loseAnswerOf = null;
			throw new TagLostException("card left the field");
		}
		return CommonMethods.stringToBytes(answer);
	}

	private String execute(String cmd) {
		String head = cmd.substring(0, 4);
		int p1 = Integer.parseInt(cmd.substring(4, 6), 16);
		int p2 = Integer.parseInt(cmd.substring(6, 8), 16);
		String data = "";
		if (cmd.length() > 10) {
			int lc = Integer.parseInt(cmd.substring(8, 10), 16);
			data = cmd.substring(10, Math.min(cmd.length(), 10 + 2 * lc));
		}
		if ("00A4".equals(head)) {
			return select(p1, data);
		} else if ("00B0".equals(head)) {
			// P1's low five bits pick the file, and the whole file comes back, ignoring the P2
			// offset and Le, where ISO 7816 READ BINARY returns Le bytes from that offset.
			byte[] file = file(p1 & 0x1F);
			return file == null ? "6A82" : CommonMethods.bytesToHex(file) + "9000";
		} else if ("00B2".equals(head)) {
			if (!inAdf || (p2 >> 3) != 0x18) {
				return "6A82";
			}
			return p1 >= 1 && p1 <= log.size() ? log.get(p1 - 1) + "9000" : "6A83";
		} else if ("805C".equals(head)) {
			return inAdf ? CardCrypto.hex(balance, 8) + "9000" : "6A82";
		} else if ("0084".equals(head)) {
			// The challenge is always 4 bytes whatever Le asks for, where ISO 7816 GET CHALLENGE
			// returns as many bytes as Le gives.
			challenge = CardCrypto.randomHex(4);
			return challenge + "9000";
		} else if ("0082".equals(head)) {
			boolean ok = challenge != null && CardCrypto.cryptogram(challenge).equals(data);
			challenge = null;
			return ok ? "9000" : "6300";
		} else if ("8050".equals(head)) {
			return initializeForLoad(data);
		} else if ("8052".equals(head)) {
			return creditForLoad(data);
		} else if ("805A".equals(head)) {
			String proof = proofs.get(Integer.parseInt(data, 16));
			return proof == null ? "9406" : proof + "9000";
		} else if ("04D6".equals(head)) {
			return updateBinary(cmd, p1, p2, data);
		}
		return "6D00";
	}

	private String select(int p1, String data) {
		if (p1 == 0x04 && MF_NAME.equals(data) || p1 == 0x00 && "3F00".equals(data)) {
			inAdf = false;
		} else if (p1 == 0x04 && AppConst.CARD_APP_AID.equals(data) || p1 == 0x00 && "3F01".equals(data)) {
			inAdf = true;
		} else {
			return "6A82";
		}
		// Both kinds of select answer only the status word, where a PBOC card returns its FCI
		// template ahead of 9000.
		return "9000";
	}

	private byte[] file(int sfi) {
		if (inAdf) {
			return sfi == 0x15 ? f0015 : null;
		}
		return sfi == 0x05 ? f0005 : sfi == 0x0A ? f000A : null;
	}

	/** data: key index(1) amount(4) terminal(6) */
	private String initializeForLoad(String data) {
		if (!inAdf || data.length() != 22) {
			return "6A86";
		}
		String amount = data.substring(2, 10);
		String terminal = data.substring(10, 22);
		String random = CardCrypto.randomHex(4);
		String counter = CardCrypto.hex(onlineCounter, 4);
		String oldBalance = CardCrypto.hex(balance, 8);
		String mac1 = CardCrypto.mac(random + counter + oldBalance + amount + "02" + terminal);
		pending = new String[] { amount, terminal, random, counter };
		return oldBalance + counter + "0100" + random + mac1 + "9000";
	}

	/** data: date(4) time(3) MAC2(4) */
	private String creditForLoad(String data) {
		if (pending == null || data.length() != 22) {
			return "6901";
		}
		String amount = pending[0], terminal = pending[1], date = data.substring(0, 8), time = data.substring(8, 14);
		String mac2 = CardCrypto.mac(pending[2] + pending[3] + amount + "02" + terminal + date + time);
		if (!mac2.equals(data.substring(14))) {
			return "9302";
		}
		pending = null;
		balance += Long.parseLong(amount, 16);
		onlineCounter++;
		String counter = CardCrypto.hex(onlineCounter, 4);
		String tac = CardCrypto.mac(amount + "02" + terminal + counter + date + time);
		proofs.put(onlineCounter, mac2 + tac);
		log.add(0, counter + "000000" + amount + "02" + terminal + date + time);
		return tac + "9000";
	}

	/** 04D6 P1(0x80|SFI) P2(offset) Lc content MAC(4), MAC over the last challenge, the header and the content. */
	private String updateBinary(String cmd, int p1, int p2, String data) {
		String content = data.substring(0, data.length() - 8);
		boolean ok = inAdf && (p1 & 0x1F) == 0x15 && challenge != null
				&& CardCrypto.mac(challenge + cmd.substring(0, 10) + content).equals(data.substring(data.length() - 8));
		challenge = null;
		if (!ok) {
			return "6988";
		}
		byte[] bytes = CommonMethods.stringToBytes(content);
		System.arraycopy(bytes, 0, f0015, p2, bytes.length);
		return "9000";
	}
}
