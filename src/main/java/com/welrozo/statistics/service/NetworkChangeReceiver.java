/*
 * Logs each connectivity broadcast as wifi, mobile or no network, and whether that differs from
 * the last status seen; it keeps no other state and starts no work.
 */
package com.welrozo.statistics.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrozo.statistics.utils.HupuLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final int STATUS_ERROR = 0;
	private static final int STATUS_GPRS = 1;
	private static final int STATUS_WIFI = 2;
	/**
	 * Static, so every instance and registration shares one last status; it starts as WIFI.
	 */
	private static int mStatus = STATUS_WIFI;
	private static final String TAG = "Monitor_NetworkChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		HupuLog.i(TAG, "网络状态改变,进入onReceive方法");
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile_state = null;
		NetworkInfo.State wifi_state = null;
		try {
			// When getNetworkInfo returns null for a missing radio, getState throws; the catch
			// leaves this state null and the other type is still checked.
			wifi_state = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
			HupuLog.i(TAG, "测试机没有WIFI模块");
		}
		try {
			mobile_state = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
			HupuLog.i(TAG, "测试机没有GPRS模块");
		}
		int currentStatus;
		// Wifi is chosen when both report connected.
		if (wifi_state != null && NetworkInfo.State.CONNECTED == wifi_state) {
			currentStatus = STATUS_WIFI;
			HupuLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为WIFI");
		} else if (mobile_state != null && NetworkInfo.State.CONNECTED == mobile_state) {
			currentStatus = STATUS_GPRS;
			HupuLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为GPRS");
		} else {
			currentStatus = STATUS_ERROR;
			HupuLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为ERROR");
		}
		if (mStatus != currentStatus) {
			// Rechecks the raw states; this is true exactly when currentStatus is not ERROR.
			if (NetworkInfo.State.CONNECTED == mobile_state
					|| NetworkInfo.State.CONNECTED == wifi_state) {
				HupuLog.i(TAG, "网络真的改变了===========================>有网络");

			} else {
				HupuLog.i(TAG, "网络真的改变了===========================>无网络");
			}

		} else {
			HupuLog.i(TAG, "mStatus与改变后的网络相同，不处理");
		}
		mStatus = currentStatus;
	}
}
