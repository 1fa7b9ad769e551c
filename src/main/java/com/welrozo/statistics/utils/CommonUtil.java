package com.welrozo.statistics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrozo.statistics.HuPuMountInterface;
import com.welrozo.statistics.listener.PreferenceInterface;

import java.util.HashMap;

/**
 * Static helpers. Page times live in this process only and are lost when it ends.
 */
public class CommonUtil {

	/** 发送已安装应用列表的间隔 */
	private static final long SEND_APPS_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

	/** 页面 + 动作 -> 时间 */
	private static HashMap<String, Long> pageTimes = new HashMap<String, Long>();

	public static boolean checkPermissions(Context context, String permission) {
		// Passes when either the calling process or this one holds the permission.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNetworkAvailable(Context context) {
		return DeviceInfo.isNetAvailable(context);
	}

	public static String getMetaData(Context context, String key, String defValue) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = ai.metaData;
			if (data != null && data.get(key) != null) {
				// Any meta-data type is turned into text, so an integer 5 becomes "5".
				return String.valueOf(data.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			HupuLog.e("CommonUtil", e.getMessage(), e);
		}
		// Also returned when the key is absent or its value is null.
		return defValue;
	}

	public static synchronized void putPageTime(String page, String action, long time) {
		// The key joins page and action with '|'. The methods are synchronized because the map is
		// shared across threads.
		pageTimes.put(page + "|" + action, time);
	}

	public static synchronized long getPageTime(String page, String action) {
		Long time = pageTimes.get(page + "|" + action);
		// 0 means no time has been recorded for this page and action.
		return time == null ? 0 : time;
	}

	/**
	 * 首次或距上次发送超过一周时发送已安装应用列表
	 */
	public static boolean isTimeToSendApps(Context context, boolean firstTime) {
		MySharedPreferencesMgr mgr = MySharedPreferencesMgr.getInstance(context);
		long now = System.currentTimeMillis();
		long last = 0;
		try {
			// A missing or unparseable value counts as 0, so the list is sent.
			last = Long.parseLong(mgr.getString(PreferenceInterface.SEND_APPS_TIME, "0"));
		} catch (NumberFormatException e) {
		}
		// The interval is 604,800,000 ms. A true result also records now, so the next week is
		// counted from this call.
		if (firstTime || now - last > SEND_APPS_INTERVAL) {
			mgr.setString(PreferenceInterface.SEND_APPS_TIME, String.valueOf(now));
			return true;
		}
		return false;
	}

	/**
	 * 把设备与应用信息写入统计SDK的SharedPreferences（上报时作为header）
	 */
	public static void initSharedPreferences(Context context, String deviceId) {
		DeviceInfo info = DeviceInfo.init(context);
		MySharedPreferencesMgr mgr = MySharedPreferencesMgr.getInstance(context);
		// A null or empty id falls back to the device's own id.
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = info.getDeviceInfo();
		}
		// Needs at least two entries: the name, then the frequency.
		String[] cpu = info.getCpuInfo();
		mgr.setString(PreferenceInterface.ANDROIDID, deviceId);
		mgr.setString(PreferenceInterface.CPU_NAME, cpu[0].trim());
		mgr.setString(PreferenceInterface.CPU_FREQUENCY, cpu[1]);
		mgr.setString(PreferenceInterface.PACKAGE_NAME, info.getPackageName());
		mgr.setString(PreferenceInterface.ACCESS, info.getAccess());
		mgr.setString(PreferenceInterface.HUPU_TJVAL, info.getHupuTjVal());
		mgr.setString(PreferenceInterface.HUPU_CHANNEL, info.getHupuChannel());
		mgr.setString(PreferenceInterface.SDK_VERSION, HuPuMountInterface.SDK_VERSION);
		mgr.setString(PreferenceInterface.APP_VERSION, info.getAppVersion());
		mgr.setInt(PreferenceInterface.APP_VERSION_CODE, info.getAppVersionCode());
		mgr.setString(PreferenceInterface.DEVICE_NAME, info.getDeviceName());
		mgr.setInt(PreferenceInterface.OS_CODE, info.getSystemCode());
		mgr.setString(PreferenceInterface.OS_VERSION_CODE, info.getSystemVersionCode());
		mgr.setString(PreferenceInterface.OS_RELEASE, info.getSystemRelease());
		mgr.setString(PreferenceInterface.TIMEZONE_ID, info.geTimezoneID());
		mgr.setString(PreferenceInterface.TIMEZONE_NAME, info.geTimezoneName());
		mgr.setString(PreferenceInterface.MAC_ADDRESS, info.getMacAddress());
		mgr.setString(PreferenceInterface.LANGUAGE, info.getLanguage());
		// Rewritten on every call.
		mgr.setString(PreferenceInterface.APP_START_TIME, String.valueOf(System.currentTimeMillis()));
	}
}
