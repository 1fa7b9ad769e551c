/*
 * Stand-in for the app's WeChat pay request helper (WeChat SDK not on Maven Central). Payment is billing:
 * WeChat cannot be reached, so no pay request is sent and nothing is paid.
 */
package com.garremex.checkin.common;

import com.pridatra.common.ILog;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeChatPayUtils {

	/** @return false: the request did not reach WeChat */
	public static boolean sendPayReq(IWXAPI api, String appId, String partnerId, String prepayId, String nonceStr,
			String timeStamp, String packageValue, String sign, String extData) {
		ILog.d("WeChat pay not available, order " + prepayId + " not paid");
		return false;
	}
}
