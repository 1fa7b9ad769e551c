package com.garremex.checkin.activity.diary;

import android.view.animation.Animation;

/**
 * 遮罩淡出后停止加载动画
 */
class HistoryMaskHideListener implements Animation.AnimationListener {
    private final PunchInHistoryActivity activity;

    HistoryMaskHideListener(PunchInHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.loadingImage.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
