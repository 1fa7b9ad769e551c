/*
 * Names the preference file and the keys under which device, app, location and session values are
 * stored; HupuMountHandler.buildHeader reads many of them to fill the report header. The strings
 * are the stored key names, so changing one leaves values already saved under the old name unread.
 */
package com.welrozo.statistics.listener;

public interface PreferenceInterface {
	public static final String PREFERENCE_NAME = "hupu_mount";
	public final static String RESOLUTION = "resolution";
	public final static String CPU_FREQUENCY = "cpu_frequency";
	public final static String SEND_APPS_TIME = "send_apps_time";
	public final static String CPU_NAME = "cpu";
	public final static String DEVICE_NAME = "device_name";
	public final static String PACKAGE_NAME = "package_name";
	public final static String TELPHONE = "telphone";
	public final static String APP_VERSION = "app_version";
	/**
	 * Read with getInt in buildHeader, unlike most keys here, so it must be stored as an int.
	 */
	public final static String APP_VERSION_CODE = "app_version_code";
	public final static String SUB_LOCALITY = "sub_locality";
	/**
	 * Sent as app_channel.
	 */
	public final static String HUPU_CHANNEL = "hupu_channel";
	/**
	 * Read by buildHeader and sent as app_key.
	 */
	public final static String HUPU_TJVAL = "hupu_tjval";
	public final static String SDK_VERSION = "sdk_version";
	public final static String OS_VERSION_CODE = "os_version_code";
	/**
	 * Also read with getInt.
	 */
	public final static String OS_CODE = "os_code";
	public final static String OS_RELEASE = "os_release";
	public final static String SUBSCRIBERID = "subscriberid";
	public final static String LOCATION_TIME = "loc_time";
	public final static String LOCATION_ADDRESS = "loc_address";
	/**
	 * Sent as device_id and prefixed to the text hashed for the sign.
	 */
	public final static String ANDROIDID = "android_id";
	public final static String MAC_ADDRESS = "mac_aaddress";
	public final static String COUNTRY_NAME = "country_name";
	public final static String LOCALITY = "locality";
	public final static String LANGUAGE = "language";
	public final static String TIMEZONE_ID = "timezone_id";
	public final static String TIMEZONE_NAME = "timezone_name";
	public final static String LATITUDE = "latitude";
	public final static String LONGITUDE = "longitude";
	/**
	 * Stored as adminarea but sent as admin_area.
	 */
	public final static String ADMIN_AREA = "adminarea";
	public final static String USERNAME = "user_name";
	public final static String USERID = "user_id";
	public final static String ACCESS = "access";
	//主页面pid
	public final static String MAIN_PID = "main_pid";
	public final static String APP_START_TIME = "start_time";
	public final static String APP_END_TIME = "end_time";
	public final static String SESSION_ID = "session_id";
	
}
