/*
 * Stand-in for the app's WeChat pay result screen (it receives WeChat SDK callbacks, SDK not on Maven Central).
 * Payment is billing: WeChat never reports back here, so it only keeps the order number of the last request.
 */
package com.garremex.checkin.wxapi;

import android.app.Activity;

public class WXPayEntryActivity extends Activity {

	private static String outTradeNo;

	public static void setOutTradeNo(String orderNo) {
		outTradeNo = orderNo;
	}
}
