/*
 * Confirms a scanned login. The "url" extra is sent as the token of request 10036 when the confirm
 * button is clicked; back and cancel just close the screen. A reply with flag 0 returns RESULT_OK
 * to the caller and finishes, while any other flag shows a toast and keeps the screen open.
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garremex.checkin.R;
import com.garremex.checkin.model.team.SimpleResp;

/**
 * 扫描结果页面
 */
public class ScanResultActivity extends XBaseActivity {
	String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scan_result);
		url = getIntent().getStringExtra("url");
		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_confirm);
		setOnClickListener(R.id.btn_cancel);
		 
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_confirm:
			scanSignIn();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 扫描登录
	 */
	private void scanSignIn(){
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("token", url);
		sendRequest(10036, mParams, false);
	}
	
	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// A failed reply returns here, so the cast below only ever sees a successful response
		// object.
		if(isFail(obj))return;
		if(10036 == reqType){
			SimpleResp entity = (SimpleResp) obj;
			if(entity.flag == 0){
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				showToast("登录失败");
			}
		}
	}
}
