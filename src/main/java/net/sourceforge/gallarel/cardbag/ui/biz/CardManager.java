/*
 * Static helpers around one shared NFC card connection. init wraps a discovered Tag's IsoDep in
 * the static mTag, conection and close open and release it, and xfWrite and Write send a series of
 * hex APDU strings to that same mTag through PbocCard. init must run first, or these calls throw
 * on the null mTag. TECHLISTS and FILTERS describe IsoDep tech-discovered intents for NFC
 * dispatch.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import net.sourceforge.gallarel.cardbag.network.Converts;
import net.sourceforge.gallarel.cardbag.nfc.pboc.PbocCard;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;

public final class CardManager {
	/**
	 * Placed before each non-null section that buildResult adds after the head.
	 */
	private static final String SP = "<br/><img src=\"spliter\"/><br/>";

	public static Iso7816.Tag mTag = null;
	public static String[][] TECHLISTS = null;
	static {
		try {
			// Only IsoDep is listed, so a tag must offer that technology to match.
			TECHLISTS = new String[][] { new String[] { IsoDep.class.getName() } };
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static IntentFilter[] FILTERS = null;
	static {
		try {  
			FILTERS = new IntentFilter[] {              
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"),   };
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when head is null. Otherwise it returns the bold head, then each non-null part
	 * preceded by SP, then two line breaks. For example, ("H", "A", null, null) gives
	 * "<br/><b>H</b>" + SP + "A<br/><br/>".
	 */
	public static String buildResult(String head, String a4, String sn, String sm) {
		if (head == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<br/><b>");
		sb.append(head).append("</b>");

		if (a4 != null) {
			sb.append(SP).append(a4);
		}

		if (sn != null) {
			sb.append(SP).append(sn);
		}

		if (sm != null) {
			sb.append(SP).append(sm);
		}

		sb.append("<br/>").append("<br/>");
		return sb.toString();
	}

	/**
	 * Opens no connection. The result is null when the tag lacks IsoDep, and a parcelable that is
	 * not a Tag throws ClassCastException.
	 */
	public static IsoDep getNfcDevice(Parcelable parcelable) {
		Tag tag = (Tag) parcelable;
		IsoDep isodep = IsoDep.get(tag);

		return isodep;
	}

	public static void init(Parcelable parcelable) {
		Tag tag = (Tag) parcelable;
		IsoDep isodep = IsoDep.get(tag);

		mTag = new Iso7816.Tag(isodep);
	}

	public static void conection() {
		mTag.connect();
	}

	public static void close() {
		mTag.close();
	}

	/**
	 * Sends the commands in array order and returns only the last response; an empty array returns
	 * null.
	 */
	public static Iso7816.Response xfWrite(Resources res, String[] apdu) {
		Iso7816.Response r = null;
		for (int i = 0; i < apdu.length; i++) {
			byte[] apduSt = Converts.stringToBytes(apdu[i]);
			r = PbocCard.xfWrite(mTag, res, apduSt);
		}
		return r;
	}

	/**
	 * Works on mTag, not on the parcelable argument, and like xfWrite returns only the last
	 * response.
	 */
	public static Iso7816.Response Write(Parcelable parcelable, Resources res, int step, String[] apdu) {
		Iso7816.Response r = null;
		for (int i = 0; i < apdu.length; i++) {
			byte[] apduSt = Converts.stringToBytes(apdu[i]);
			r = PbocCard.write(mTag, res, step, apduSt);
		}
		return r;
	}

	/**
	 * Reads through its own IsoDep rather than mTag, and returns null when the tag lacks IsoDep.
	 */
	public static String load(Parcelable parcelable, Resources res) {
		Tag tag = (Tag) parcelable;
		IsoDep isodep = IsoDep.get(tag);

		String r = null;
		if (null != isodep) {
			r = PbocCard.load(isodep, res);
		}
		return r;
	}

}
