package com.garremex.checkin.activity.diary;

import android.view.animation.Animation;

/**
 * 遮罩淡出后停止加载动画
 */
class HideAnimationListener2 implements Animation.AnimationListener {
    private final PhotoDiaryActivity activity;

    HideAnimationListener2(PhotoDiaryActivity activity) {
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
