package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonUtils;

import java.util.ArrayList;

public class VCardTemplateActivity extends XBaseActivity {

	private GridView templateGrid;

	private TemplateAdapter templateAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_list);
		initData();
	}

	private void initData() {
		registerClick(R.id.head_item_right);
		templateGrid = (GridView) findViewById(R.id.grd_templates);
		templateAdapter = new TemplateAdapter(VCardTemplateActivity.this, this);

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			list.add("");
		}
		templateAdapter.setItems(list);
		templateGrid.setAdapter(templateAdapter);
		templateGrid.setOnItemClickListener(new TemplateItemClickListener(this));

	}

	int templateIcons[] = new int[] { R.drawable.skin_01, R.drawable.skin_02, R.drawable.skin_03, R.drawable.skin_04 };

	String templateNames[] = new String[] { "黄色时尚个人版", "红白简约基础版", "俱乐部黑色基础版", "教练商务高级版" };

	private final int requestTemplate = 1001;

	@Override
	public void onClick(int id) {
		super.onClick(id);
		switch (id) {
		case R.id.head_item_right:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		templateAdapter.notifyDataSetChanged();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestTemplate:
				setResult(RESULT_OK);
				finish();
				break;

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonUtils.playExitAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
