package com.garremex.checkin.activity.diary;

import android.content.Context;

/**
 * 活动模板：背景色、示意图、说明和名称
 */
class TemplateItem {
    final int color;
    final int imageRes;
    final String desc;
    final String name;

    TemplateItem(Context context, int colorRes, int imageRes, String desc, String name) {
        this.color = context.getResources().getColor(colorRes);
        this.imageRes = imageRes;
        this.desc = desc;
        this.name = name;
    }
}
