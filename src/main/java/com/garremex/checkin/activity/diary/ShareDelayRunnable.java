package com.garremex.checkin.activity.diary;

/**
 * 图片准备好后收起加载界面，远程图片下载中时稍后再检查
 */
class ShareDelayRunnable implements Runnable {
    private final DiaryShareActivity activity;

    ShareDelayRunnable(DiaryShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.imagePath != null && activity.imagePath.startsWith("http")) {
            activity.handler.postDelayed(this, 300);
        } else {
            activity.hideLoadingView();
        }
    }
}
