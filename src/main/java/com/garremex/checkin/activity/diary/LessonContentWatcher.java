package com.garremex.checkin.activity.diary;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 新输入的文字使用当前的粗体和颜色，有内容时才能保存
 */
class LessonContentWatcher implements TextWatcher {
    private final LessonContentAddActivity activity;
    private int start;
    private int count;

    LessonContentWatcher(LessonContentAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.start = start;
        this.count = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (count > 0) {
            int end = start + count;
            if (activity.bold) {
                s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(activity.textColor)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        activity.saveButton.setEnabled(s.length() > 0);
    }
}
