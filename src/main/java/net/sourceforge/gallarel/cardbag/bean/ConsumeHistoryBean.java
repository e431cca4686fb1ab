/*
 * Plain string holder for one card transaction row. PbocCard.readRecord fills it with "+" or "-",
 * an amount with two decimals, a day as yyyy-MM-dd and a time as HH:mm:ss; nothing is validated
 * here.
 */
package net.sourceforge.gallarel.cardbag.bean;

/**
 * 卡片交易记录：consumeType "+" 为充值，"-" 为消费
 */
public class ConsumeHistoryBean {
	private String consumeType;
	private String consumeMoney;
	private String consumeDay;
	private String consumeTime;

	public String getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}

	public String getConsumeMoney() {
		return consumeMoney;
	}

	public void setConsumeMoney(String consumeMoney) {
		this.consumeMoney = consumeMoney;
	}

	public String getConsumeDay() {
		return consumeDay;
	}

	public void setConsumeDay(String consumeDay) {
		this.consumeDay = consumeDay;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(String consumeTime) {
		this.consumeTime = consumeTime;
	}
}
