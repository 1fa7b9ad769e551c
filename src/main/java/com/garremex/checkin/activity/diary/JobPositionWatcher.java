package com.garremex.checkin.activity.diary;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 职位
 */
class JobPositionWatcher implements TextWatcher {
    private final AddExperienceActivity activity;

    JobPositionWatcher(AddExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.resume.jobPosition = s.toString().trim();
        activity.refreshSaveEnabled();
    }
}
