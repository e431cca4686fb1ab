/*
 * Mutable set of String values for a card transaction. It holds card identity (AID, SE id, ICCID,
 * city code, serial numbers, SNR, validation number, type), the last trade's money, counter and
 * time, and the money and counter before the current trade. It also holds the values exchanged
 * during that trade: random number, mac1, fensanData and tac. Every field is null until it is set,
 * and nothing is validated or converted, so format and length rules belong to the callers that
 * fill and read it.
 */
package net.sourceforge.gallarel.cardbag.bean;

public class QcParamBean {
	private String aid;
	private String seId;
	private String iccid;
	private String cityCode;
	private String cardAppSeriaNumber;
	/**
	 * The accessors for this field are getSNR and setSNR in upper case, while the field itself is
	 * lower-case snr.
	 */
	private String snr;
	private String cardValidateNumber;
	private String cardType;
	/**
	 * Money and counter values are Strings, so compare or add them only after numeric conversion.
	 * String order differs from numeric order: "9" sorts after "10".
	 */
	private String lastTradeMoney;
	private String lastTradeCounter;
	private String lastTradeTime;
	/**
	 * This field and moneyBeforeTrade are independent, because neither setter touches the other;
	 * each one must be set separately.
	 */
	private String lastBeforeTradeMoney;


	private String cardSeriaNumber;
	private String cardUniqueNumber;
	private String moneyBeforeTrade;
	private String cardCounter;
	
	/**
	 * 交易过程
	 * */
	private String randomNumber;
	/**
	 * These trade values are kept exactly as given, and no length or hex form is enforced.
	 */
	private String mac1;
	private String fensanData;
	private String tac;
	
	
	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getSeId() {
		return seId;
	}

	public void setSeId(String seId) {
		this.seId = seId;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCardAppSeriaNumber() {
		return cardAppSeriaNumber;
	}

	public void setCardAppSeriaNumber(String cardAppSeriaNumber) {
		this.cardAppSeriaNumber = cardAppSeriaNumber;
	}

	public String getSNR() {
		return snr;
	}

	public void setSNR(String snr) {
		this.snr = snr;
	}

	public String getCardValidateNumber() {
		return cardValidateNumber;
	}

	public void setCardValidateNumber(String cardValidateNumber) {
		this.cardValidateNumber = cardValidateNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getLastTradeMoney() {
		return lastTradeMoney;
	}

	public void setLastTradeMoney(String lastTradeMoney) {
		this.lastTradeMoney = lastTradeMoney;
	}

	public String getLastTradeCounter() {
		return lastTradeCounter;
	}

	public void setLastTradeCounter(String lastTradeCounter) {
		this.lastTradeCounter = lastTradeCounter;
	}

	public String getLastTradeTime() {
		return lastTradeTime;
	}

	public void setLastTradeTime(String lastTradeTime) {
		this.lastTradeTime = lastTradeTime;
	}

	public String getLastBeforeTradeMoney() {
		return lastBeforeTradeMoney;
	}

	public void setLastBeforeTradeMoney(String lastBeforeTradeMoney) {
		this.lastBeforeTradeMoney = lastBeforeTradeMoney;
	}

	public String getCardSeriaNumber() {
		return cardSeriaNumber;
	}

	public void setCardSeriaNumber(String cardSeriaNumber) {
		this.cardSeriaNumber = cardSeriaNumber;
	}

	public String getCardUniqueNumber() {
		return cardUniqueNumber;
	}

	public void setCardUniqueNumber(String cardUniqueNumber) {
		this.cardUniqueNumber = cardUniqueNumber;
	}

	public String getMoneyBeforeTrade() {
		return moneyBeforeTrade;
	}

	public void setMoneyBeforeTrade(String moneyBeforeTrade) {
		this.moneyBeforeTrade = moneyBeforeTrade;
	}

	public String getCardCounter() {
		return cardCounter;
	}

	public void setCardCounter(String cardCounter) {
		this.cardCounter = cardCounter;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public String getMac1() {
		return mac1;
	}

	public void setMac1(String mac1) {
		this.mac1 = mac1;
	}

	public String getFensanData() {
		return fensanData;
	}

	public void setFensanData(String fensanData) {
		this.fensanData = fensanData;
	}

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}
	
	

}
