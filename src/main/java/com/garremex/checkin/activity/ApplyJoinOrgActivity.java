/*
 * Collects a free-text note from the coach and submits it as a request to join an organization.
 * Tapping apply rejects a blank note with a toast. Otherwise applyNewOrgan sends request 10103
 * with the coach and session ids, and onSuccess opens ApplyJoinSucActivity when the reply flag is
 * 0. That screen sets RESULT_OK on each of its exit paths, so onActivityResult then closes this
 * screen with RESULT_OK as well.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.SimpleResp;

/**
 * 申请加入教练机构
 * 
 */
public class ApplyJoinOrgActivity extends XBaseActivity {

	private EditText mApplyEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_join_org);
		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_apply);
		mApplyEt = (EditText)findViewById(R.id.apply_et);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			hideKeyboard(mApplyEt);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.btn_apply:
			// The note is trimmed, so input made only of spaces counts as empty.
			if(mApplyEt.getText().toString().trim().equals("")){
				showToast("备注信息不能为空");
			}else{
				applyNewOrgan();
			}
			break;
		default:break;
		}
	}
	
	private void applyNewOrgan() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("description", mApplyEt.getText().toString().trim());
		// The id 10103 must match the case in onSuccess, which routes the reply by this number.
		sendRequest(10103, mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (isFail(obj))return;
		switch (reqType) {
		case 10103:
			SimpleResp entity = (SimpleResp)obj;
			if (entity.flag == 0) {
				Intent i = new Intent(this, ApplyJoinSucActivity.class);
				// Request code 10 is the one onActivityResult checks for.
				startActivityForResult(i, 10);
			} else {
				showToast(entity.msg);
			}
			break;
		default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves this screen open with the note still in the field.
		if (resultCode != RESULT_CANCELED) {// 用户操作完成
			switch (requestCode) {
			case 10:
				setResult(RESULT_OK);
				finish();
				break;
			default:break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} // end if
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
