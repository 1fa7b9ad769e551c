package com.garremex.checkin.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.pridatra.util.Logger;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.db.Project;

import java.util.ArrayList;

/**
 * 项目列表
 * 
 */
public class SportSelectActivity extends XBaseActivity {

	private GridView gridSports;
	private SportAdapter sportAdapter;
	
	ArrayList<Project> sportList;
	String sportName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903123);
		Logger.log("oncreate LoginActivity");
		initViews();
	}


	private void initViews() {
		registerClick(R.id.header_back_image);
		
		sportName = getIntent().getStringExtra("sportName");
		
		gridSports = (GridView) findViewById(R.id.gv_sports);
		
		sportList = (ArrayList<Project>) DefaultValues.getProjectDao().queryByCoachId(UserSession.getCoachId());

		sportAdapter = new SportAdapter(this, this);
		sportAdapter.setData(sportList);
		
		gridSports.setAdapter(sportAdapter);
		gridSports.setOnItemClickListener(new SportItemClickListener(this));
	}



	@Override
	public void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch (viewId) {
		case R.id.header_back_image:
			finish();
			CommonUtils.playExitAnim(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestSuccess(Object result, int tag) {
		super.onRequestSuccess(result, tag);
		if (hasError(result))
			return;

		switch (tag) {
		case 10032:
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonUtils.playExitAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
