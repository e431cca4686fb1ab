/*
 * Holds the details of an order whose payment has been submitted; AppConst.mOrderSucBean keeps one
 * such instance for the payment result screen. The accessor names follow the field names as they
 * stand.
 */
package net.sourceforge.gallarel.cardbag.bean;

/**
 * 已提交支付的订单
 */
public class OrderSucBean {
	private String order_num;
	private String order_date;
	private String amount;
	private String payChanel;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayChanel() {
		return payChanel;
	}

	public void setPayChanel(String payChanel) {
		this.payChanel = payChanel;
	}
}
