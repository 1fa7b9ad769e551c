/*
 * Shows a screen with a back button and a confirm button. Back, by button or by key, closes it
 * with the exit transition, and confirm opens ClubActivity in its place.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.ClubActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.CommonUtils;

public class ApplyWaterMarkActivity extends XBaseActivity {

    public ApplyWaterMarkActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_watermark);
        initView();
    }

    private void initView() {
        // Both buttons are routed to onViewClicked by their view ids.
        bindClickListener(R.id.back_button);
        bindClickListener(R.id.confirm_button);
    }

    public void onViewClicked(int viewId) {
        super.onViewClicked(viewId);
        switch (viewId) {
            case R.id.back_button:
                finish();
                CommonUtils.exitTransition(this);
                break;
            case R.id.confirm_button:
                // Confirm opens ClubActivity and then closes this screen, without the exit
                // transition used by back.
                startActivity(new Intent(this, ClubActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onResponse(Object responseObject, int requestCode) {
        super.onResponse(responseObject, requestCode);
        // Responses pass through the base handler and checkResponse only; this screen takes no
        // action on them.
        if (checkResponse(responseObject)) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same exit transition as the back button before the base class
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            CommonUtils.exitTransition(this);
        }
        return super.onKeyDown(keyCode, event);
    }

}
