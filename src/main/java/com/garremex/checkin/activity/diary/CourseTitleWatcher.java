package com.garremex.checkin.activity.diary;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入标题后隐藏标题提示
 */
class CourseTitleWatcher implements TextWatcher {
    private final LessonEditActivity activity;

    CourseTitleWatcher(LessonEditActivity activity) {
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
        activity.titleLabel.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
    }
}
