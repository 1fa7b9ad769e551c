/*
 * Stand-in for the app's Alipay web pay page (it shows Alipay's cashier page for the "url" extra; the Alipay
 * web service cannot be reached). Payment is billing: it closes at once with RESULT_CANCELED (unpaid).
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.os.Bundle;

public class AlipayWebUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
