package com.garremex.checkin.activity.diary;

import android.view.animation.Animation;

/**
 * 加载界面收起后停止动画
 */
class AnimEndListener implements Animation.AnimationListener {
    private final EnrollInfoActivity activity;

    AnimEndListener(EnrollInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.loadingImage != null) {
            activity.loadingImage.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
