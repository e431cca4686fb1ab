/*
 * Result handed back after a successful card operation: balance, user info, card info and the
 * current amount. All four are Strings that start null, and toString joins them as name:value
 * pairs.
 */
package net.sourceforge.gallarel.cardbag.bean;

public class QcSuccessBean {
	/**
	 * 返回给用户的必要信息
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

	/**
	 * This field is set on its own, apart from the three fields above. When no amount was recorded
	 * it stays null, and toString prints "currentQcMoney:null".
	 */
	private String currentQcMoney;
	
	/**
	 * 如果指令执行正常，返回当前充值金额
	 */
	public String getCurrentQcMoney() {
		return currentQcMoney;
	}

	public void setCurrentQcMoney(String currentQcMoney) {
		this.currentQcMoney = currentQcMoney;
	}

	@Override
	public String toString() {
		return "balance:" + balance + ", userInfo:" + userInfo + ", cardInfo:" + cardInfo + ", currentQcMoney:" + currentQcMoney;
	}
}
