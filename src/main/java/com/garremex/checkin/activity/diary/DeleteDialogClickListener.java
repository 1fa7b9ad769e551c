package com.garremex.checkin.activity.diary;

import android.view.View;

import com.garremex.checkin.R;

/**
 * 删除确认框：确定则删除该条打卡
 */
class DeleteDialogClickListener implements View.OnClickListener {
    private final PunchInHistoryActivity activity;

    DeleteDialogClickListener(PunchInHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            activity.deleteDiary();
        }
        activity.deleteDialog.dismiss();
    }
}
