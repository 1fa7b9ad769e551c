package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garremex.checkin.common.RopUtils;

/**
 * 选中模板后进入活动编辑，第三个模板（招生特别版）支持在线支付
 */
class TemplateSelectHandler extends Handler {
    private final CampaignTemplateActivity activity;

    TemplateSelectHandler(CampaignTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.clickEnabled = true;
        if (activity.isFinishing() || activity.selectedIndex < 0) {
            return;
        }
        Intent intent = new Intent(activity, EnrollInfoActivity.class);
        intent.putExtra("pay", activity.selectedIndex == 2);
        activity.startActivityForResult(intent, 100);
        RopUtils.showInAnim(activity);
    }
}
