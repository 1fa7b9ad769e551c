/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK, not on Maven Central): WeChat is not
 * installed here, so the supported API level is 0 and no request reaches WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class IWXAPI {

	/** 0: WeChat is not installed. */
	public int getWXAppSupportAPI() {
		return 0;
	}
}
