/*
 * Result fields of a subscription transaction. All of them are public Strings that start empty
 * rather than null, and toString lists every field inside brackets after the class name.
 */
package net.sourceforge.gallarel.cardbag.bean;

public class DingouRBean {
	public String trans_type = "";
	public String trans_state = "";
	public String feedback_state = "";
	
	//如果未开通订购，该字段为空字符串
	public String trans_subscribetime = "";
	//如果未开通订购，该字段为空字符串
	public String trans_unsubscribetime = "";

	@Override
	public String toString() {
		return "DingouRBean [trans_type=" + trans_type + ", trans_state="
				+ trans_state + ", feedback_state=" + feedback_state
				+ ", trans_subscribetime=" + trans_subscribetime
				+ ", trans_unsubscribetime=" + trans_unsubscribetime + "]";
	}
}
