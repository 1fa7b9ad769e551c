package com.pridatra.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局的SharedPreferences，由Application初始化
 */
public class SharedPreferencesMgr {

	/**
	 * Null until init. Any getter or setter called before Application.onCreate throws
	 * NullPointerException.
	 */
	private static SharedPreferences sp;

	public static void init(Context context) {
		// The file is named after the package and is private to the app.
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread before returning.
		sp.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
