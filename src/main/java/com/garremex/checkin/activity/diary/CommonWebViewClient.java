package com.garremex.checkin.activity.diary;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接继续在本页打开
 */
class CommonWebViewClient extends WebViewClient {
    private final WebViewCommonActivity activity;

    CommonWebViewClient(WebViewCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.webView.loadUrl(url);
        return true;
    }
}
