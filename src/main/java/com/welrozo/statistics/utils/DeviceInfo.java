package com.welrozo.statistics.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.welrozo.statistics.data.AppInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {

	private static String deviceId;
	private float screenWidth;
	private float screenHeight;
	private float scale;
	private Context context;

	private DeviceInfo(Context context) {
		this.context = context;
	}

	public static DeviceInfo init(Context context) {
		DeviceInfo info = new DeviceInfo(context);
		return info;
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public static boolean isNetWorkEnable(Context context) {
		return isNetAvailable(context);
	}

	public static boolean isWifi(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
			return true;
		return false;

	}

	public static boolean isMobile(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
			return true;
		return false;

	}

	public static boolean isNetAvailable(Context context) {

		boolean bnet=false;
		if (CommonUtil.checkPermissions(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			 NetworkInfo ni = cm.getActiveNetworkInfo();
			 if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
				 bnet=true;
		} 
		} else {
			HupuLog.e("lost permission", Manifest.permission.ACCESS_NETWORK_STATE);
		}
		return bnet;

	}

	public static boolean isSdcardExist() {
		boolean bSdcard = false;
		bSdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return bSdcard;
	}

	// Is3G
	public static boolean is3G(Context context) {
		boolean lis3G = false;
		TelephonyManager telephoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephoneManager.getNetworkType();
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
			lis3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			lis3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			lis3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			lis3G = true;
			break;
		}
		return lis3G;

	}

	// 3G的通信方式
	public int get3GType(Context context) {
		TelephonyManager telephoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephoneManager.getNetworkType();
		return type;
	}

	// HupuTjVal
	public String getHupuTjVal() {

		return CommonUtil.getMetaData(context, "HUTJ_APPKEY", "");

	}

	// HupuChannel
	public String getHupuChannel() {

		return CommonUtil.getMetaData(context, "UMENG_CHANNEL", "");

	}

	// 语言环境 bChineseVersion
	public boolean bChineseVersion() {

		String language = context.getResources().getConfiguration().locale
				.toString();
		return language.contains("zh");

	}

	// mac address
	public String getMacAddress() {
		String macAddress = "";

		try {
			if (CommonUtil.checkPermissions(context,
					Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				macAddress = (wifiInfo.getMacAddress() != null ? wifiInfo
						.getMacAddress() : "");
			} else {

				HupuLog.e("lost permissioin", "lost----->" +Manifest.permission.ACCESS_WIFI_STATE);
				macAddress = "";
			}
		} catch (Throwable e) {

		}

		return macAddress;

	}
	
	//Get IMSI

	public String getSubscriberId() {
		String Subscriberid = "";
		if (CommonUtil.checkPermissions(context,
				Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Subscriberid = tel.getSubscriberId();
		} else {

			HupuLog.e("lost permission", "lost--->"+Manifest.permission.READ_PHONE_STATE);
		}
		return Subscriberid;
	}

	// Device Id
	public String getDeviceInfo() {
		if (deviceId != null) {

			return deviceId;
		}

		String ldeviceId = "";

		try {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ldeviceId = tel.getDeviceId();
			deviceId = ldeviceId;
		} catch (Throwable e) {

		}

		if (deviceId == null) {
			ldeviceId = getAndroidId();
			deviceId = ldeviceId;
		}

		if (!this.validateDeviceId()) {
			ldeviceId = getUUID();
			deviceId = ldeviceId;
		}
		return deviceId;
	}

	// Rejects ids that are too short or made of one repeated character
	private boolean validateDeviceId() {

		boolean valid = false;

		if (deviceId != null && deviceId.length() >= 2) {
			String first = deviceId.substring(0, 1);
			String regexp = first + "{" + deviceId.length() + "}";

			if (!deviceId.matches(regexp)) {
				valid = true;
			}

		}
		return valid;
	}

	// Get App version number
	public int getAppVersionCode() {
		PackageInfo packInfo = null;
		int lversionCode = 0;
		PackageManager packageManager = context.getPackageManager()	;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),	0);

		} catch (NameNotFoundException e) {
			HupuLog.e("error", e.getMessage(), e);

		}
		if (packInfo != null) {
			lversionCode = packInfo.versionCode;

		}
		return lversionCode;
	}

	public String getAccess() {
		String laccess = "";
		if (isNetAvailable(context)) {
			if (isWifi(context)) {
				laccess = "Wi-Fi";
			} else {

				int type = get3GType(context);
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_UMTS: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA: {
					laccess = "3G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_LTE: {
					laccess = "4G";
				}
					break;

				/*
				 * 2G
				 */

				case TelephonyManager.NETWORK_TYPE_GPRS: {
					laccess = "2G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN: {
					laccess = "2G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE: {
					laccess = "2G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA: {
					laccess = "2G";
				}
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT: {
					laccess = "2G";
				}
					break;
				default:
					laccess = "Unknown";

				}

			}

		}
		return laccess;

	}

	@SuppressWarnings("deprecation")
	public String geTimezoneName() {
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}

	public String geTimezoneID() {
		return TimeZone.getDefault().getID();
	}

	public int getSystemCode() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getSystemVersionCode() {

		return android.os.Build.VERSION.SDK;

	}

	public String getSystemRelease() {

		return android.os.Build.VERSION.RELEASE;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public String getAppVersion() {

		PackageInfo packInfo = null;
		String lappVer = "";
		try {
			PackageManager packageManager = context.getPackageManager();

			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			if (packInfo != null) {
				lappVer = packInfo.versionName;

			}

		} catch (Throwable e) {

		}

		return lappVer;

	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String[] getCpuInfo() {

		String str1 = "/proc/cpuinfo";

		String str2 = "";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
		String[] arrayOfString;
		try {
			FileReader fr = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
			}
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			cpuInfo[1] += arrayOfString[2];
			localBufferedReader.close();
		} catch (Throwable e) {

		}
	
		return cpuInfo;
	}

	// packageName
	public String getPackageName() {
		return context.getPackageName();
	}

	// androidId
	public String getAndroidId() {
		return Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	public String getUUID() {
		return UUID.randomUUID().toString();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getInstalledApps() {
		String resultstr = "";
		try {

			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packlist = pm.getInstalledPackages(0);
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			for (PackageInfo packinfo : packlist) {
				if ((packinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					AppInfo appInfo = new AppInfo();
					appInfo.setAppName(packinfo.applicationInfo.loadLabel(pm)
							.toString());
					appInfo.setPackageName(packinfo.packageName);
					appInfo.setVersion(packinfo.versionName
							+ packinfo.versionCode);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

						appInfo.setFirstInstallTime(packinfo.firstInstallTime);
						appInfo.setLastUpdateTime(packinfo.lastUpdateTime);
					}

					try {
						ApplicationInfo ai = context.getPackageManager()
								.getApplicationInfo(packinfo.packageName, PackageManager.GET_META_DATA);
						if (ai != null) {
							Bundle bundle = ai.metaData;
							if (bundle != null) {
								String channel = bundle.getString("UMENG_CHANNEL");
								if (channel != null) {
									appInfo.setChannel(channel);
								}
							}

						}
					} catch (NameNotFoundException e) {
					}

					appInfos.add(appInfo);
				}
			}
			String tmpStr = JSON.toJSONString(appInfos);
			resultstr = tmpStr.substring(1, tmpStr.length() - 1);

		} catch (Throwable e) {

		}
		return resultstr;
	}

}
