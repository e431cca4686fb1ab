/*
 * Mutable holder for one top-up order. Every field, amount and status included, is kept exactly as
 * the string it was set with, with no parsing or checking, so callers must compare and format
 * these strings themselves.
 */
package net.sourceforge.gallarel.cardbag.bean;

/**
 * 充值订单
 */
public class OrderBean {
	private String orderNum;
	private String amount;
	private String date;
	private String payType;
	private String orderStatus;
	private String credentials;

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}
}
