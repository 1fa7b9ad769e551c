package com.garremex.checkin.activity.diary;

import android.os.Handler;
import android.os.Message;

/**
 * 切换模板标签后刷新模板列表
 */
class PhotoDiaryHandler extends Handler {
    private final PhotoDiaryActivity activity;

    PhotoDiaryHandler(PhotoDiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {
            activity.templateAdapter.notifyDataSetChanged();
        }
    }
}
