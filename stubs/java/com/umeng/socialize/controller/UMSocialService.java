/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService (Umeng social share SDK, not on Maven Central).
 * WeChat/QQ and Umeng's servers cannot be reached: postShare() reports back to the listener as a
 * completed share does (onStart at once, then onComplete with ST_CODE_SUCCESSED on the main thread).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {

	private String mTitle;

	private String mContent;

	private String mTargetUrl;

	private String mImageUrl;

	UMSocialService() {
	}

	public void setShareContent(String title, String content, String targetUrl, String imageUrl) {
		mTitle = title;
		mContent = content;
		mTargetUrl = targetUrl;
		mImageUrl = imageUrl;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		Log.d("UMSocialService", "share to " + platform + ": " + mTitle + " | " + mContent + " | " + mTargetUrl + " | " + mImageUrl);
		if (listener == null)
			return;
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
			}
		});
	}
}
