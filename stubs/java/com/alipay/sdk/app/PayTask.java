/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, not on Maven Central). Payment is billing: the
 * Alipay app/service cannot be reached here, so every payment answers unpaid (user cancelled, 6001).
 * Only a test's own call to setResultForTest may make it answer something else.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={操作已经取消。};result={}";

	private static String result = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK and returns Alipay's result string. */
	public String pay(String orderInfo) {
		// Ignores orderInfo, unlike the real SDK.
		return result;
	}

	/** For tests only; null restores the unpaid answer. */
	public static void setResultForTest(String testResult) {
		result = testResult == null ? UNPAID : testResult;
	}
}
