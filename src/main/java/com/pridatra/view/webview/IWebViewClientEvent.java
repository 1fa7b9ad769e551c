/*
 * Callbacks for web view URL loading, page completion, received titles and load errors;
 * shouldOverrideUrlLoading also receives a flag and returns a boolean decision.
 */
package com.pridatra.view.webview;

import android.webkit.WebView;

public interface IWebViewClientEvent {

	public abstract boolean shouldOverrideUrlLoading(WebView view, String url, boolean isLoadOverride);
	
	public abstract void onPageFinished(WebView view, String url);
	
	public abstract void onReceivedTitle(WebView view, final String title);
	
	public abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
