package com.garremex.checkin.activity.diary;

import android.view.View;

/**
 * 页面布局完成后显示第一个模板
 */
class ScrollRunnable implements Runnable {
    private final PhotoDiaryActivity activity;

    ScrollRunnable(PhotoDiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.inflatePages();
        View page = activity.pageViews.get(activity.currentPage);
        activity.bindPage(page, activity.currentPage);
        activity.pageContainer.removeAllViews();
        activity.pageContainer.addView(page);
    }
}
