/*
 * Decides from a loaded page's title whether loading failed: a title containing an error word,
 * 404, 500 or a Chinese not-found phrase sends message 1 to the activity's messageHandler, and any
 * other title sends 0.
 */
package com.garremex.checkin.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MyWebChromeClient extends WebChromeClient {
	final StudentDetailShareActivity activity;
	
	MyWebChromeClient(StudentDetailShareActivity activity){
		this.activity = activity;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if(title.contains("error") || title.contains("Error") ||
				title.contains("404") || title.contains("500") ||
				title.contains("找不到网页") || title.contains("找不到页面")
				)
			activity.messageHandler.sendEmptyMessage(1); //1-网页加载失败
		else
			activity.messageHandler.sendEmptyMessage(0); //0-网页加载成功
		super.onReceivedTitle(view, title);
	}
	
}
