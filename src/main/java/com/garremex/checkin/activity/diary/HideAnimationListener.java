package com.garremex.checkin.activity.diary;

import android.view.animation.Animation;

/**
 * 顶部栏隐藏动画结束后停止加载图标的转动
 */
class HideAnimationListener implements Animation.AnimationListener {
    private final WebViewCommonActivity activity;

    HideAnimationListener(WebViewCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.loadingIcon.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
