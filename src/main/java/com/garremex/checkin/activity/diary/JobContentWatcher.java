package com.garremex.checkin.activity.diary;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

/**
 * 工作内容：记录并显示字数（最多500字）
 */
class JobContentWatcher implements TextWatcher {
    private final AddExperienceActivity activity;

    JobContentWatcher(AddExperienceActivity activity) {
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
        if (s.length() > 500) {
            s.delete(500, s.length());
        }
        activity.resume.jobContent = s.toString();
        activity.lengthText.setText(Html.fromHtml("<font color=\"#2483cb\">" + s.length() + "</font>" + "/" + 500));
    }
}
