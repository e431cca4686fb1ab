/*
 * load connects one IsoDep and calls CityTong.load, then reads up to ten log records itself and
 * closes the tag. It copies card number, balance, the 0005 and 0015 contents and the records into
 * static fields, which the static getters return until the next load. write and xfWrite instead
 * take a tag the caller already holds open and only route each APDU to a CityTong method by step.
 * parseBalance is the balance decoder shared with subclasses.
 */
package net.sourceforge.gallarel.cardbag.nfc.pboc;

import android.content.res.Resources;
import android.nfc.tech.IsoDep;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.sourceforge.gallarel.cardbag.bean.ConsumeHistoryBean;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;
import net.sourceforge.gallarel.commons.CommonMethods;

/**
 * PBOC 电子钱包卡：读卡号、余额、0005/0015 文件和交易明细，以及圈存各步的写卡
 */
public abstract class PbocCard {
	/** 支付系统环境(3F00)，其下有 0005 文件和 0x0A 文件 */
	protected static final byte[] DFN_PSE = "1PAY.SYS.DDF01".getBytes();
	/** 电子钱包应用(3F01)，其下有 0015 文件、余额和交易明细 */
	protected static final byte[] DFN_EP = CommonMethods.stringToBytes(AppConst.CARD_APP_AID);

	/** 交易明细文件的短文件标识及记录数 */
	private static final int SFI_LOG = 0x18;
	private static final int MAX_LOG = 10;

	protected String id;
	protected String cash;
	protected String name;
	protected String r_0005;
	protected String r_0015;
	protected String serl;
	protected String count;
	protected String date;
	protected String version;

	private static String sCardId;
	private static String sCash;
	private static String s0005;
	private static String s0015;
	private static ArrayList<ConsumeHistoryBean> sRecord = new ArrayList<ConsumeHistoryBean>();

	protected PbocCard(Iso7816.Tag tag) {
	}

	/** 余额为 4 字节，单位分 */
	protected void parseBalance(Iso7816.Response balance) {
		// Only a 9000 answer with at least 4 data bytes is used; otherwise cash keeps its earlier
		// value. For example, the first 4 bytes 000004CE are 1230 cents and become "12.30".
		if (balance.isOkey() && balance.size() >= 4) {
			long cents = Long.parseLong(CommonMethods.bytesToHex(balance.getBytes()).substring(0, 8), 16);
			cash = BigDecimal.valueOf(cents, 2).toString();
		}
	}

	/**
	 * 读卡，成功时返回卡片的名称、卡号和余额，读不出卡号或余额时返回 null
	 */
	public static String load(IsoDep isodep, Resources res) {
		// All cached values are cleared first, so a failed read leaves nulls rather than the
		// previous card's data. sRecord gets a new list, so lists handed out earlier are not
		// altered.
		sCardId = null;
		sCash = null;
		s0005 = null;
		s0015 = null;
		sRecord = new ArrayList<ConsumeHistoryBean>();

		Iso7816.Tag tag = new Iso7816.Tag(isodep);
		tag.connect();
		CityTong card = CityTong.load(tag, res);
		ArrayList<ConsumeHistoryBean> record = readRecord(tag);
		tag.close();

		// 卡号是 0015 文件中应用序列号的后 8 字节
		if (card.r_0015 != null) {
			// Needs at least 40 hex characters; characters 24 to 39 are bytes 12 to 19 of the
			// file.
			card.id = card.r_0015.substring(24, 40);
		}
		sCardId = card.id;
		sCash = card.cash;
		s0005 = card.r_0005;
		s0015 = card.r_0015;
		sRecord = record;
		if (sCardId == null || sCash == null) {
			return null;
		}
		return card.name + " " + sCardId + " " + sCash;
	}

	/**
	 * 交易明细每条 23 字节：序号 2、透支限额 3、金额 4、类型 1、终端号 6、日期 4、时间 3
	 */
	private static ArrayList<ConsumeHistoryBean> readRecord(Iso7816.Tag tag) {
		ArrayList<ConsumeHistoryBean> list = new ArrayList<ConsumeHistoryBean>();
		// The wallet application is selected here, so the records do not depend on what was
		// selected before. A failed select gives an empty list.
		if (!tag.selectByName(DFN_EP).isOkey()) {
			return list;
		}
		// Records are numbered from 1. Reading stops at the first non-9000 or short answer, so the
		// list holds only consecutive records, at most MAX_LOG.
		for (int i = 1; i <= MAX_LOG; i++) {
			Iso7816.Response r = tag.readRecord(SFI_LOG, i);
			if (!r.isOkey() || r.size() < 23) {
				break;
			}
			String hex = CommonMethods.bytesToHex(r.getBytes());
			ConsumeHistoryBean bean = new ConsumeHistoryBean();
			// Hex offsets are byte offsets times two: amount bytes 5 to 8 are characters 10 to 17,
			// the type byte 9 is 18 to 19, date bytes 16 to 19 are 32 to 39 and time bytes 20 to
			// 22 are 40 to 45. An amount of 00000032 is 50 cents, shown as "0.50".
			int type = Integer.parseInt(hex.substring(18, 20), 16);
			// 01 存折圈存、02 钱包圈存为充值，其余为消费
			bean.setConsumeType(type == 0x01 || type == 0x02 ? "+" : "-");
			bean.setConsumeMoney(BigDecimal.valueOf(Long.parseLong(hex.substring(10, 18), 16), 2).toString());
			// Date and time digits are copied as text, not parsed as numbers, so they read
			// correctly only when the card stores them as BCD.
			bean.setConsumeDay(hex.substring(32, 36) + "-" + hex.substring(36, 38) + "-" + hex.substring(38, 40));
			bean.setConsumeTime(hex.substring(40, 42) + ":" + hex.substring(42, 44) + ":" + hex.substring(44, 46));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 圈存各步写卡：0 取随机数，1 MAC，2 圈存初始化，3 圈存
	 */
	public static Iso7816.Response write(Iso7816.Tag tag, Resources res, int step, byte[] apdu) {
		// Any step outside 0 to 3 sends the APDU through writeApdu, the same path that xfWrite
		// uses.
		switch (step) {
		case 0:
			return CityTong.writeRandom(tag, res, apdu);
		case 1:
			return CityTong.writeMac(tag, res, apdu);
		case 2:
			return CityTong.writeQcReady(tag, res, apdu);
		case 3:
			return CityTong.writeQcQuery(tag, res, apdu);
		default:
			return CityTong.writeApdu(tag, res, apdu);
		}
	}

	/** 补登流程写卡 */
	public static Iso7816.Response xfWrite(Iso7816.Tag tag, Resources res, byte[] apdu) {
		return CityTong.writeApdu(tag, res, apdu);
	}

	public static String getCardId() {
		return sCardId;
	}

	public static String getCardCash() {
		return sCash;
	}

	public static String get_0005() {
		return s0005;
	}

	public static String get_0015() {
		return s0015;
	}

	public static ArrayList<ConsumeHistoryBean> getRecord() {
		return sRecord;
	}
}
