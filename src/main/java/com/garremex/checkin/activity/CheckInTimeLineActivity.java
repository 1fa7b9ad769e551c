/*
 * Shows a team's check-in history as a list and opens a detail screen when an entry is tapped.
 * initView reads the team id and name from the launching Intent, binds the adapter to mMemberList
 * and sends one history request through loadHistoryCourses. onSuccess puts the returned list into
 * both the activity and the adapter, then shows or hides the empty-state layout. The item click
 * reads mMemberList by position, so the activity and the adapter must hold the same list for the
 * positions to match. The back button and the hardware back key both finish with an exit
 * animation.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.CheckHistoryEntity;
import com.garremex.checkin.model.team.CheckHistoryResp;

import java.util.ArrayList;

public class CheckInTimeLineActivity extends XBaseActivity {

	private LinearLayout mNoHistoryLayout;
	/**
	 * Read from the "teamId" extra, defaulting to 0. It is sent with the history request and
	 * passed on to the detail screen.
	 */
	private int mTeamId;
	private int mAppTeamId;
	private String mTeamName;

	private TextView txt_title;

	private ListView mListView;

	private ListAdapter mAdapter;
	/**
	 * Starts empty, so the adapter has a non-null list to count before any response arrives. On
	 * success the whole list is replaced, not appended to.
	 */
	private ArrayList<CheckHistoryEntity> mMemberList = new ArrayList<CheckHistoryEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_check_time_line);
		ILog.d("oncreate LoginActivity");

		initView();

	}

	private void initView() {
		mTeamId = getIntent().getIntExtra("teamId", 0);
		mAppTeamId = getIntent().getIntExtra("appTeamId", 0);
		mTeamName = getIntent().getStringExtra("teamName");

		setOnClickListener(R.id.btn_back);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(mTeamName);

		mListView = (ListView) findViewById(R.id.listview);
		mNoHistoryLayout = (LinearLayout) findViewById(R.id.no_history_layout);

		mAdapter = new ListAdapter(mMemberList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(CheckInTimeLineActivity.this,
						CheckInDetailActivity.class);
				// position indexes mMemberList directly. This works because onSuccess gives the
				// adapter the same list instance the activity stores.
				i.putExtra("teamCheckId",
						mMemberList.get(position).teamCheckId);
				i.putExtra("teamId", mTeamId);
				startActivity(i);
				RopUtils.showInAnim(CheckInTimeLineActivity.this);
			}
		});

		loadHistoryCourses();
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			finish();
			RopUtils.showOutAnim(this);
			break;

		default:
			break;
		}
	}

	private void loadHistoryCourses() {
		// With no network it shows a toast and returns before any request. onSuccess is then never
		// reached, so the list and the empty layout keep their current state.
		if (!RopUtils.isNetEnabled(getApplicationContext())) {
			showToast("网络不可用");
			ArrayList<CheckHistoryEntity> mData = null;
			if (null != mData) {
				ILog.d("size-->" + mData.size());
				mMemberList = mData;
				if (mMemberList.size() == 0) {
					mNoHistoryLayout.setVisibility(View.VISIBLE);
				} else {
					mNoHistoryLayout.setVisibility(View.GONE);
				}
				mAdapter.setMemberList(mMemberList);
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		// Request 10031 asks for page 1 with a page size of 1000, so the full history comes back
		// in one page and no paging is done here.
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("teamId", mTeamId);
		mParams.put("pageNumber", 1);
		mParams.put("pageSize", 1000);
		sendRequest(10031, mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// On failure the current rows are kept and only the empty layout is re-evaluated: it shows
		// if nothing has loaded yet, otherwise the earlier rows stay visible.
		if (isFail(obj)) {
			if (mMemberList.size() == 0) {
				mNoHistoryLayout.setVisibility(View.VISIBLE);
			} else {
				mNoHistoryLayout.setVisibility(View.GONE);
			}
		} else {
			if (10031 == reqType) {
				CheckHistoryResp entity = (CheckHistoryResp) obj;
				// The adapter and the activity end up pointing at the same response list, which
				// the click handler relies on. notifyDataSetChanged runs only after both are
				// updated.
				mAdapter.setMemberList(entity.memberList);
				mMemberList = entity.memberList;
				if (mMemberList.size() == 0) {
					mNoHistoryLayout.setVisibility(View.VISIBLE);
				} else {
					mNoHistoryLayout.setVisibility(View.GONE);
				}

				mAdapter.notifyDataSetChanged();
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

	/**
	 * Holds a reference to the caller's list rather than a copy. setMemberList swaps that
	 * reference, and the caller must then call notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<CheckHistoryEntity> memberList = new ArrayList<CheckHistoryEntity>();

		public ListAdapter(ArrayList<CheckHistoryEntity> memberList) {
			this.memberList = memberList;
		}

		public void setMemberList(ArrayList<CheckHistoryEntity> memberList) {
			this.memberList = memberList;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item;
			CheckHistoryEntity entity = memberList.get(position);
			// Rows are recycled. A row is inflated and its three TextViews cached in a ViewHolder
			// tag only when there is no convertView; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(CheckInTimeLineActivity.this)
						.inflate(R.layout.check_line_item, parent, false);
				item = new ViewHolder();
				item.time = (TextView) convertView.findViewById(R.id.time);
				item.attendNum = (TextView) convertView
						.findViewById(R.id.attendNum);
				item.address = (TextView) convertView
						.findViewById(R.id.address);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			
			Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
			item.attendNum.setTypeface(fontFace);

			// createTime is formatted with DateUtil's MMDD_HHMM pattern.
			item.time.setText(DateUtil.formatDate(entity.createTime,
					DateUtil.DateFormat.MMDD_HHMM));
			// Concatenating with an empty string makes the value a String, so setText never takes
			// the int overload, which treats its argument as a resource id.
			item.attendNum.setText(entity.attendNum + "");
			// A null or empty address falls back to a fixed placeholder label.
			if (entity.address != null && !entity.address.equals("")) {
				item.address.setText(entity.address);
			} else {
				item.address.setText("未知地点");
			}
			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView attendNum;
			TextView address;
		}
	}
}
