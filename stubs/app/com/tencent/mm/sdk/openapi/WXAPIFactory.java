/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk). WeChat pay is a billing service and there is no
 * WeChat client here, so sendReq answers false (QCPayActivity then asks to install WeChat). Only a
 * test's own call to setClientInstalled(true) makes it accept.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static boolean clientInstalled = false;

	public static void setClientInstalled(boolean installed) {
		clientInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return clientInstalled;
			}

			@Override
			public boolean sendReq(PayReq req) {
				// Ignores req, returning the flag; real SDK passes requests to WeChat.
				return clientInstalled;
			}
		};
	}
}
