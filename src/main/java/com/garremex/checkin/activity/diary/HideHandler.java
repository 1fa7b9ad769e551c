package com.garremex.checkin.activity.diary;

import android.os.Handler;
import android.os.Message;

/**
 * 标题加载完成后隐藏网页页面的顶部栏
 */
class HideHandler extends Handler {
    private final WebViewCommonActivity activity;

    HideHandler(WebViewCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {
            activity.hideTopBar();
        }
    }
}
