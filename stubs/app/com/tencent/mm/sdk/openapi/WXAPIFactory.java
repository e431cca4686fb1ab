/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk). WeChat pay is a billing service and there is no
 * WeChat client here, so sendReq answers false (QCPayActivity then asks to install WeChat). Only a
 * test's own call to setClientInstalled(true) makes it accept; accepted requests are kept in
 * sentRequests.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static boolean clientInstalled = false;
	public static final List<PayReq> sentRequests = new ArrayList<PayReq>();

	public static void setClientInstalled(boolean installed) {
		clientInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return clientInstalled;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (!clientInstalled || registered == null) {
					return false;
				}
				sentRequests.add(req);
				return true;
			}
		};
	}
}
