/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk): the API that QCPayActivity calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands the request to the WeChat client; false when no client takes it. */
	boolean sendReq(PayReq req);
}
