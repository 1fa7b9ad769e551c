/*
 * Stand-in for com.umeng.message.PushAgent (Umeng push SDK, not served by Maven Central in this form).
 * Umeng's push servers cannot be reached: enable() gives this install a device token of its own
 * (kept by UmengRegistrar), later on the main thread, and reports it to the callback as the SDK does after registering.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

	private final Context mContext;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	/** SDK: 统计应用启动, 供推送服务端使用; 此处没有推送服务端, 无事可做 */
	public void onAppStart() {
	}

	/** 开启推送: 未注册时注册, 注册成功后在回调中给出 device token (已注册则不再回调) */
	public void enable(final IUmengRegisterCallback callback) {
		if (UmengRegistrar.getRegistrationId(mContext) != null)
			return;
		// 与 SDK 一样异步注册: 本次 getRegistrationId 仍为 null, 注册完成后才回调
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				String deviceToken = UmengRegistrar.register(mContext);
				if (callback != null)
					callback.onRegistered(deviceToken);
			}
		});
	}
}
