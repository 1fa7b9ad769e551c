package com.garremex.checkin.activity.diary;

import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.checkin.view.YMDTimePickDialog;

import java.util.Date;

/**
 * 选择工作开始时间
 */
class StartTimeCallback implements YMDTimePickDialog.DateSelectListener {
    private final AddExperienceActivity activity;

    StartTimeCallback(AddExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(Date date) {
        activity.resume.startTime = DateUtil.formatDate(date, DateFormat.YYMMDD);
        activity.startTimeText.setText(DateUtil.formatDate(date, DateFormat.YYMM));
        activity.refreshSaveEnabled();
    }
}
