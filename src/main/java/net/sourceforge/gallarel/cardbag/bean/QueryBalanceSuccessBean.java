/*
 * Result of a balance query carrying balance, user info and card info as Strings. It matches
 * QcSuccessBean without the current amount, and toString uses the same name:value layout.
 */
package net.sourceforge.gallarel.cardbag.bean;

public class QueryBalanceSuccessBean {
	/**
	 * balance 当前卡片余额
	 * userInfo 用户信息
	 * cardInfo 卡片信息
	 */
	private String balance;
	private String userInfo;
	private String cardInfo;
	
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
	public String getCardInfo() {
		return cardInfo;
	}
	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	@Override
	public String toString() {
		return "balance:" + balance + ", userInfo:" + userInfo + ", cardInfo:" + cardInfo;
	}
}
