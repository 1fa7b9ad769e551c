package com.garremex.checkin.activity.diary;

import android.os.Handler;
import android.os.Message;

/**
 * 列表加载后收起遮罩
 */
class HistoryHandler extends Handler {
    private final PunchInHistoryActivity activity;

    HistoryHandler(PunchInHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {
            activity.hideMask();
        }
    }
}
