/*
 * Confirms that the join request was sent and lets the coach leave. The back button, the OK button
 * and the hardware back key each set RESULT_OK before finishing. That result tells
 * ApplyJoinOrgActivity to close too, so the coach does not land back on the filled-in form.
 */
package com.garremex.checkin.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

/**
 * 申请新机构成功
 * 
 */
public class ApplyJoinSucActivity extends XBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_join_suc);
		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_ok);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			setResult(RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
			break;
			case R.id.btn_ok:
				setResult(RESULT_OK);
				finish();
				RopUtils.showOutAnim(this);
				break;
		default:break;
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// No request is sent from this screen, so nothing follows the failure check.
		if (isFail(obj))return;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
