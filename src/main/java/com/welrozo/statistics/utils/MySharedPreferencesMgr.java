package com.welrozo.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrozo.statistics.listener.PreferenceInterface;

/**
 * 统计SDK自己的SharedPreferences
 */
public class MySharedPreferencesMgr {

	private SharedPreferences sp;

	private MySharedPreferencesMgr(Context context) {
		sp = context.getSharedPreferences(PreferenceInterface.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static MySharedPreferencesMgr getInstance(Context context) {
		// Returns a new wrapper on each call. Android caches preferences per name, so every
		// wrapper sees the same data.
		return new MySharedPreferencesMgr(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes before returning, so each setter blocks the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
