/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), which this build cannot get: the pay request
 * that QCPayActivity fills, with only the fields it sets.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
