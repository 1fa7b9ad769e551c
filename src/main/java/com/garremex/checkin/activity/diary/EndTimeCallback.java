package com.garremex.checkin.activity.diary;

import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.checkin.view.YMDTimePickDialog;

import java.util.Date;

/**
 * 选择工作结束时间，选到今年之后的一年表示“至今”（记为长度为1的"0"）
 */
class EndTimeCallback implements YMDTimePickDialog.DateSelectListener {
    private final AddExperienceActivity activity;

    EndTimeCallback(AddExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(Date date) {
        if (Integer.parseInt(DateUtil.formatDate(date, DateFormat.YYMM).substring(0, 4)) > DateUtil.currentYear()) {
            activity.resume.endTime = "0";
            activity.endTimeText.setText("至今");
        } else {
            activity.resume.endTime = DateUtil.formatDate(date, DateFormat.YYMMDD);
            activity.endTimeText.setText(DateUtil.formatDate(date, DateFormat.YYMM));
        }
        activity.refreshSaveEnabled();
    }
}
