/*
 * Plain holder of report header values, all strings; every field name except package_name matches
 * a key HupuMountHandler.buildHeader writes, which uses package instead.
 */
package com.welrozo.statistics.data;

public class Header {
	String os;
	String cpu;
	String device_id;
	String app_key;
	String resolution;
	String sdk_version;
	String access;
	String frequency;
	String mac_address;
	String country_name;
	String user_name;
	String app_version;
	String device_model;
	String package_name;
	String user_id;
	String locality;
	String phone;
	String app_version_code;
	String os_version_code;
	String os_code;
	String os_release;
	String timezone_id;
	String timezone_name;
	String latitude;
	String longitude;
	String admin_area;
	String app_channel;
	String language;
	String sign;
	String sub_locality;
	
}
