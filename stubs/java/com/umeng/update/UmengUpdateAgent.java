/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (Umeng auto-update SDK, not on Maven Central).
 * There is no Umeng update server to ask, so every check answers "no newer version" (UpdateStatus.No = 1),
 * later on the main thread as the SDK does, to the listener set at that time.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** SDK UpdateStatus.No: 没有新版本 */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void update(Context context) {
		checkUpdate();
	}

	public static void forceUpdate(Context context) {
		checkUpdate();
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	private static void checkUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				UmengUpdateListener listener = sListener;
				if (listener != null)
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
