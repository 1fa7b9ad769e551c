/*
 * Asks whether to apply for a watermark. Confirming opens PersonalInfoActivity and finishes this
 * screen, while either back path leaves with the exit animation.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

/**
 * 是否申请加水印
 * 
 */
public class ApplyWaterMarkActivity extends XBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_water_mark);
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
		case R.id.btn_enter:
			// The new screen is started before finish(), so backing out of it skips this screen.
			Intent i = new Intent(this, PersonalInfoActivity.class);
			startActivity(i);
			// Unlike the back paths, no exit animation is played here.
			finish();
			break;
		default:break;
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (isFail(obj))return;
		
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
