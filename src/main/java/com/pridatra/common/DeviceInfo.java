package com.pridatra.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与设备信息；isWifi和设备标识与统计SDK共用 com.welrozo.statistics.utils.DeviceInfo 的实现
 */
public class DeviceInfo {

	public static boolean isNetWorkEnable(Context context) {
		// Needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection and returns false.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		return com.welrozo.statistics.utils.DeviceInfo.isWifi(context);
	}

	/** 设备唯一标识 */
	public static String getDeviceInfo(Context context) {
		return com.welrozo.statistics.utils.DeviceInfo.init(context).getDeviceInfo();
	}
}
