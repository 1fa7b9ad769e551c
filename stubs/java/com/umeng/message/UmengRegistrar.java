/*
 * Stand-in for com.umeng.message.UmengRegistrar (Umeng push SDK): keeps the device token that
 * PushAgent.enable() gave this install; null until registered.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	private static final String PREFS = "umeng_message_state";

	private static final String KEY_TOKEN = "device_token";

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	static String register(Context context) {
		String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
		prefs(context).edit().putString(KEY_TOKEN, token).commit();
		return token;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
