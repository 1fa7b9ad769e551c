/*
 * Screen with a back button that closes it with the exit animation. A result from a launched
 * screen that is not RESULT_CANCELED also closes this screen; a canceled result is ignored.
 * Network replies only get the base class handling and the failure check.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

public class PersonalInfoActivity extends XBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_info_apply);
		initView();
	}
	private void initView() {
        setOnClickListener(R.id.btn_back);
        setOnClickListener(R.id.btn_enter);
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.btn_back:
                finish();
                RopUtils.showOutAnim(this);
                break;
        }
    }
    
    @Override
    public void onSuccess(Object obj, int requestType) {
    	super.onSuccess(obj, requestType);
    	if (isFail(obj))
			return;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a canceled result this screen stays open and super.onActivityResult is not called.
        if(resultCode != RESULT_CANCELED) {
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the exit animation and is then still passed to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
