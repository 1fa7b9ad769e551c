package com.garremex.checkin.activity.diary;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 有内容时才能保存
 */
class ContentWatcher implements TextWatcher {
    private final DiaryContentAddActivity activity;

    ContentWatcher(DiaryContentAddActivity activity) {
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
        activity.saveButton.setEnabled(s.toString().trim().length() > 0);
    }
}
