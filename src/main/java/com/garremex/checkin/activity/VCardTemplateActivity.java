/*
 * Shows four fixed card templates in a grid, each drawing its icon and name by position from two
 * parallel arrays. Tapping one opens VcardInfoEditActivity with that position under request 1001.
 * When that screen returns OK, this activity also finishes with RESULT_OK. VCardListActivity
 * treats that result as its signal to reload.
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

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.pridatra.base.BaseListAdapter;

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
		setOnClickListener(R.id.head_item_right);
		templateGrid = (GridView) findViewById(R.id.grd_templates);
		templateAdapter = new TemplateAdapter(VCardTemplateActivity.this, this);

		ArrayList<String> list = new ArrayList<String>();
		// The four blank strings only give the grid its size. Rows are drawn from the arrays by
		// position, so the count must not exceed their length of 4.
		for (int i = 0; i < 4; i++) {
			list.add("");
		}
		templateAdapter.setData(list);
		templateGrid.setAdapter(templateAdapter);
		templateGrid.setOnItemClickListener(new TemplateItemClickListener(this));

	}

	/**
	 * Parallel to templateNames. Index i of each array describes the same template.
	 */
	int templateIcons[] = new int[] { R.drawable.skin_01, R.drawable.skin_02, R.drawable.skin_03, R.drawable.skin_04 };

	String templateNames[] = new String[] { "黄色时尚个人版", "红白简约基础版", "俱乐部黑色基础版", "教练商务高级版" };

	private final int requestTemplate = 1001;

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.head_item_right:
			// The header button returns OK, which makes the caller reload. The back key finishes
			// without setting a result, which leaves RESULT_CANCELED.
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
		// The grid is redrawn on every return, whatever the result.
		templateAdapter.notifyDataSetChanged();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// OK from the info edit screen closes this picker as well and passes OK back to the
			// list.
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
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 模板网格：模板图和模板名 */
	static class TemplateAdapter extends BaseListAdapter<String> {
		private final VCardTemplateActivity activity;

		TemplateAdapter(VCardTemplateActivity activity, VCardTemplateActivity context) {
			super(context);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView templateText = convertView == null ? new TextView(mContext) : (TextView) convertView;
			// The template image is placed above the name.
			templateText.setCompoundDrawablesWithIntrinsicBounds(0, activity.templateIcons[position], 0, 0);
			templateText.setText(activity.templateNames[position]);
			return templateText;
		}
	}

	/** 选中模板：去填写名片信息 */
	static class TemplateItemClickListener implements AdapterView.OnItemClickListener {
		private final VCardTemplateActivity activity;

		TemplateItemClickListener(VCardTemplateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, VcardInfoEditActivity.class);
			intent.putExtra("position", position);
			activity.startActivityForResult(intent, activity.requestTemplate);
			RopUtils.showInAnim(activity);
		}
	}
}
