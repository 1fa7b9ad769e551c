/*
 * Stand-in for the app's WeChat SDK holder (WxApiFactory of another app version; the WeChat SDK is not on
 * Maven Central). Payment is billing: the api it hands out reports WeChat as not installed.
 */
package com.garremex.checkin.activity;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WxApiFactory {

	private static final IWXAPI api = new IWXAPI();

	public static IWXAPI getApi() {
		return api;
	}
}
