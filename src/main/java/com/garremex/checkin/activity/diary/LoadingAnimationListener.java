package com.garremex.checkin.activity.diary;

import android.view.animation.Animation;

/**
 * 加载界面淡出后停止转圈
 */
class LoadingAnimationListener implements Animation.AnimationListener {
    private final DiaryShareActivity activity;

    LoadingAnimationListener(DiaryShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.progressImage.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
