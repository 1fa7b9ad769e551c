/*
 * Shows the coach's projects from ProjectDao in a grid and returns the tapped one to the caller.
 * Tapping an item puts the Project and its name into the result Intent with RESULT_OK and closes
 * the screen. Leaving by the back button or back key finishes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.db.Project;
import com.garremex.db.ProjectDao;
import com.pridatra.base.BaseListAdapter;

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
		setContentView(R.layout.activity_sport_select);
		ILog.d("oncreate LoginActivity");
		initViews();
	}


	private void initViews() {
		setOnClickListener(R.id.header_back_image);
		
		sportName = getIntent().getStringExtra("sportName");
		
		gridSports = (GridView) findViewById(R.id.gv_sports);
		
		// Kept on the activity because the click listener looks projects up here by grid position,
		// so the adapter must be filled from this same list in this same order.
		sportList = new ProjectDao().findByCoachId(mApp.getCoachId());

		sportAdapter = new SportAdapter(this, this);
		sportAdapter.setData(sportList);
		
		gridSports.setAdapter(sportAdapter);
		gridSports.setOnItemClickListener(new SportItemClickListener(this));
	}



	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		switch (viewId) {
		case R.id.header_back_image:
			finish();
			RopUtils.showOutAnim(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object result, int tag) {
		super.onSuccess(result, tag);
		if (isFail(result))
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
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 项目网格：每项显示项目名 */
	static class SportAdapter extends BaseListAdapter<Project> {

		SportAdapter(SportSelectActivity activity, SportSelectActivity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given, which relies on every cell being a plain
			// TextView created here.
			TextView nameText = convertView == null ? new TextView(mContext) : (TextView) convertView;
			nameText.setText(getItem(position).getName());
			return nameText;
		}
	}

	/** 选中一个项目：带回项目和项目名 */
	static class SportItemClickListener implements AdapterView.OnItemClickListener {
		private final SportSelectActivity activity;

		SportItemClickListener(SportSelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position comes straight from the grid and indexes sportList in the order the adapter
			// was filled.
			Project project = activity.sportList.get(position);
			Intent data = new Intent();
			data.putExtra("project", project);
			data.putExtra("sportName", project.getName());
			activity.setResult(RESULT_OK, data);
			activity.finish();
			RopUtils.showOutAnim(activity);
		}
	}
}
