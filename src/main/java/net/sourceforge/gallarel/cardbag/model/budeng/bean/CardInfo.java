/*
 * Serializable holder for card data read from a citizen card, with every field kept as text.
 * Fields start as empty strings rather than null, so toString prints "" for anything not yet
 * filled in.
 */
package net.sourceforge.gallarel.cardbag.model.budeng.bean;

import java.io.Serializable;

public class CardInfo implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -7009613965058669202L;
	public String cardNumber = "";// 市民卡号
	public String balance = "";// 市民卡余额
	public String cardValDate = "";// 市民卡有效期（卡有效期）
	public String cityCode = "";// 城市代码
	public String cardMKnd = "";// 市民卡产品类型
	public String cardSKind = "";// 市民卡子产品类型
	public String cardSeq = "";// 市民卡顺序码
	public String cardRand = "";// 卡随机数

	// 0005文件内容
	public String file0005 = "";

	// 0015文件内容
	public String file0015 = "";

	@Override
	public String toString() {
		return "CardInfo [cardNumber=" + cardNumber + ", balance=" + balance
				+ ", cardValDate=" + cardValDate + ", cityCode=" + cityCode
				+ ", cardMKnd=" + cardMKnd + ", cardSKind=" + cardSKind
				+ ", cardSeq=" + cardSeq + ", cardRand=" + cardRand
				+ ", file0005=" + file0005 + ", file0015=" + file0015 + "]";
	}

}
