package com.garremex.checkin.activity.diary;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入价格后隐藏价格提示
 */
class CoursePriceWatcher implements TextWatcher {
    private final LessonEditActivity activity;

    CoursePriceWatcher(LessonEditActivity activity) {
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
        activity.priceLabel.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
    }
}
