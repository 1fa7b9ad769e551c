package com.garremex.checkin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

/**
 * 关于我们：显示当前版本。
 * type=1 时用作系统公告详情，显示传入的 title 和 content。
 */
public class AboutUsActivity extends XBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setOnClickListener(R.id.btn_back);
		TextView title = (TextView) findViewById(R.id.txt_title);
		TextView content = (TextView) findViewById(R.id.txt_content);
		TextView version = (TextView) findViewById(R.id.txt_version);
		// Only type 1 shows the passed title and content. A missing extra reads as 0 and shows the
		// about page.
		if (getIntent().getIntExtra("type", 0) == 1) {
			title.setText(getIntent().getStringExtra("title"));
			content.setText(getIntent().getStringExtra("content"));
			version.setVisibility(View.GONE);
		} else {
			title.setText("关于我们");
			// The version line shows only on the about page and is hidden for notices.
			version.setText("V" + RopUtils.getVersion(this));
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_back) {
			finish();
			RopUtils.showOutAnim(this);
		}
	}
}
