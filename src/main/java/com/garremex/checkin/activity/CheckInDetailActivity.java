/*
 * Shows the members of one finished roll call: it requests the list for the teamCheckId from the
 * intent, displays each member's avatar and name, and shows a flag view only for members with
 * status 1. Tapping a row opens StudentDetailActivity with that member's data and the response's
 * type. The adapter starts empty, and onSuccess gives the adapter and mList the same response
 * list, so row positions index mList directly.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.CheckInMemberListResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 点名详情
 */
public class CheckInDetailActivity extends XBaseActivity {

	/**
	 * Ids read from the intent, 0 when missing; teamId is only forwarded to the student detail
	 * screen.
	 */
	private int mTeamCheckId;
	private int mTeamId;
	private ListView mListView;
	private ListAdapter mAdapter;
	/**
	 * Replaced by the response list in onSuccess; until then it is empty and matches the empty
	 * adapter.
	 */
	private ArrayList<SimpleMemberEntity> mList = new ArrayList<SimpleMemberEntity>();
	/**
	 * Last list response; its type is passed on with each row tap.
	 */
	private CheckInMemberListResp entity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_detail);
		ILog.d("oncreate LoginActivity");
		initView();
	}

	private void initView() {

		mTeamCheckId = getIntent().getIntExtra("teamCheckId", 0);
		mTeamId = getIntent().getIntExtra("teamId", 0);
		setOnClickListener(R.id.btn_back);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ListAdapter(new ArrayList<SimpleMemberEntity>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes id, name and phone separately as well as the whole entity, which must be
				// Serializable for the cast to succeed.
				Intent i = new Intent(CheckInDetailActivity.this,StudentDetailActivity.class);
				i.putExtra("teamId", mTeamId);
				i.putExtra("memberId", mList.get(position).memberId);
				i.putExtra("memberName", mList.get(position).memberName);
				i.putExtra("phoneNumber", mList.get(position).phoneNumber);
				i.putExtra("entity", (Serializable)mList.get(position));
				i.putExtra("type", entity.type);
				startActivity(i);
				RopUtils.showInAnim(CheckInDetailActivity.this);
			}
			
			
		});

		getTeamCheckDetail();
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

	private void getTeamCheckDetail() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("teamCheckId", mTeamCheckId);
		// Response arrives in onSuccess as type 10032.
		sendRequest(10032, mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// Responses of other request types, and failed ones, leave the list unchanged.
		if (!isFail(obj) && reqType == 10032) {
			entity = (CheckInMemberListResp) obj;
			// The adapter and mList hold the same list, keeping taps and rows in step.
			mAdapter.setMemberList(entity.memberList);
			mList = entity.memberList;
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ListAdapter extends BaseAdapter{

		private ArrayList<SimpleMemberEntity> memberList = new ArrayList<SimpleMemberEntity>();
		
		/**
		 * Keeps the given list reference rather than a copy, so setMemberList must be called to
		 * show new data.
		 */
		public ListAdapter(ArrayList<SimpleMemberEntity> memberList) {
			this.memberList = memberList;
		}

		public void setMemberList(ArrayList<SimpleMemberEntity> memberList){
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
			// Row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item;
			SimpleMemberEntity entity = memberList.get(position);
			
			if(convertView==null){
				convertView = LayoutInflater.from(CheckInDetailActivity.this).inflate(R.layout.check_in_detail_item, parent,false);
				item = new ViewHolder();
				item.flag = (TextView) convertView.findViewById(R.id.flag);
				item.name = (TextView) convertView.findViewById(R.id.name);
				item.item_mid = (RelativeLayout) convertView.findViewById(R.id.item_mid);
				item.divider = (ImageView) convertView.findViewById(R.id.divider);
				item.user_iv = (CircleImageView) convertView.findViewById(R.id.user_iv);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			
			BaseImageLoader.setUrlDrawable(item.user_iv, entity.avatarUrl,getResources().getDrawable(R.drawable.default_avatar));
			item.name.setText(entity.memberName);
			// A color of 0 is fully transparent, clearing any background a recycled row carried.
			item.item_mid.setBackgroundColor(0);
			// Status 1 corresponds to present in the roll call screen; all other statuses hide the
			// flag.
			if (entity.status != 1) {
				item.flag.setVisibility(View.GONE);
			} else {
				item.flag.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			LinearLayout item_left;
			RelativeLayout item_mid;
			ImageView divider;
			TextView name,flag;
			CircleImageView user_iv;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-out animation before passing the key to the
		// superclass.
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

}
