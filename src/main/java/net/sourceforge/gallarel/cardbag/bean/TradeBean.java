/*
 * Serializable record of one trade: date, place, amount and status. It is built either empty or
 * all at once through the four-argument constructor.
 */
package net.sourceforge.gallarel.cardbag.bean;

import java.io.Serializable;

public class TradeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mDate;
	private String mPlace;
	/**
	 * The amount is a float, so a value such as 0.1 is stored only approximately, and a sum of
	 * many amounts can drift by small fractions.
	 */
	private float mAmount;
	private String mStatus;
	
	public TradeBean() {
		super();
	}
	
	/**
	 * No argument is checked, so null strings and any float are stored as given.
	 */
	public TradeBean(String date, String place, float amount, String status) {
		this.mDate = date;
		this.mPlace = place;
		this.mAmount = amount;
		this.mStatus = status;
	}
	
	public String getmDate() {
		return mDate;
	}
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	public String getmPlace() {
		return mPlace;
	}
	public void setmPlace(String mPlace) {
		this.mPlace = mPlace;
	}
	/**
	 * The amount accessors drop the m prefix that the other accessors keep, as in getAmount versus
	 * getmDate.
	 */
	public float getAmount() {
		return mAmount;
	}
	public void setAmount(float amount) {
		this.mAmount = amount;
	}
	public String getmStatus() {
		return mStatus;
	}
	public void setmStatus(String status) {
		this.mStatus = status;
	}
}
