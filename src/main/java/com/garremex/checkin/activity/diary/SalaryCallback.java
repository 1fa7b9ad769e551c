package com.garremex.checkin.activity.diary;

import com.garremex.checkin.common.CommonConfig;
import com.garremex.checkin.view.BankTagPickDialog;

/**
 * 选择薪资
 */
class SalaryCallback implements BankTagPickDialog.DetailTagPickedListener {
    private final AddExperienceActivity activity;

    SalaryCallback(AddExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void timePicked(int index) {
        activity.resume.salary = index;
        activity.salaryText.setText(CommonConfig.SALARY_OPTIONS[index]);
        activity.refreshSaveEnabled();
    }
}
