/*
 * Shows the members of the team chosen in SimpleCourseActivity, lets the user tick any subset, and
 * returns the ticked members as the "member" extra with RESULT_OK. getMemberList sends request
 * 10024 with the coach, session and team ids. onSuccess stores the returned list and inserts a
 * made-up "全体成员" entry at index 0, kept in object. The current selection lives in mMemberList. The
 * row click listener and every checkbox listener update it by the same rules, and getView reads it
 * to tick each checkbox. The finish button is enabled only while mMemberList is non-empty.
 */
package com.garremex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.MemberListResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.util.ArrayList;

/**
 * 学员签到进入后选择班级学员界面<BR>
 *
 */
public class SimpleMemberActivity extends BaseTeamActivity{
	
	private ListView mListView;
	
	private TextView mTitleTv;
	
	private TextView btn_finish;
	
	private ListAdapter mAdapter;
	
	private int mTeamId;
	
	private int mAppTeamId;
	
	/**
	 * The server's member list with the all-members entry at index 0; list positions index
	 * straight into it because the adapter is given this same list.
	 */
	private ArrayList<SimpleMemberEntity> memberList;
	
	/**
	 * The current selection; it also holds object whenever every real member is ticked.
	 */
	private ArrayList<SimpleMemberEntity> mMemberList=new ArrayList<SimpleMemberEntity>();
	
	private SimpleMemberEntity object;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reuses the course layout, whose finish button stays hidden on the course screen and is
		// shown here.
		setContentView(R.layout.layout_simple_course);
		
		initView();
	}
	

	private void initView(){
		mTeamId=getIntent().getIntExtra("teamId", 0);
		mAppTeamId=getIntent().getIntExtra("appTeamId",0);
		
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_finish);
		
		btn_finish=(TextView)findViewById(R.id.btn_finish);
		
		mTitleTv=( TextView ) findViewById( R.id.txt_title );
		
		btn_finish.setVisibility(View.VISIBLE);
		
		btn_finish.setTextColor(getResources().getColor(R.color.unenabled_txt));
		
		// Disabled and greyed until something is ticked.
		btn_finish.setEnabled(false);
		
		mListView=( ListView ) findViewById( R.id.listview );
		
		mListView.setAdapter(mAdapter=new ListAdapter(this));
		
		mTitleTv.setText(getIntent().getStringExtra("name"));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				SimpleMemberEntity entity=memberList.get(position);
				
				// position 0 is the "all members" entry
				if(mMemberList.indexOf(entity)<0){
					// Ticking the all entry replaces the selection with the whole memberList,
					// object included.
					if(position==0){
						mMemberList.clear();
						
						mMemberList.addAll(memberList);
					}else{
						mMemberList.add(entity);
						// Example: with 3 real members memberList has size 4; ticking the third
						// real member makes the selection size 3 == 4-1, so object is added and
						// the all row shows as ticked.
						if(mMemberList.size()==memberList.size()-1){
							mMemberList.add(object);
						}
					}
				}else{
					if(position==0){
						mMemberList.clear();
					}else{
						mMemberList.remove(entity);
						// Unticking any single member also drops object, so the all row unticks.
						mMemberList.remove(object);
					}
				}
				
				if(mMemberList.size()>0){
					btn_finish.setEnabled(true);
					btn_finish.setTextColor(Color.WHITE);
				}else{
					btn_finish.setEnabled(false);
					btn_finish.setTextColor(getResources().getColor(R.color.unenabled_txt));	
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		
		
		getMemberList();
	}
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// object is removed so that only real members are returned.
			mMemberList.remove(object);
			
			Intent i = new Intent();
			i.putExtra("member", mMemberList);
			setResult(RESULT_OK, i);
			finish();
			
			break;
		default:
			break;
		}
	}
	

	
	private void getMemberList() {
		if ( !RopUtils.isNetEnabled( getApplicationContext() ) ) {
			showToast( "网络不可用" );
			ILog.d("HUPU", "getMemberList:mTeamId-->"+mTeamId+",mAppTeamId-->"+mAppTeamId);
			// memberList is still unset here on a first load with no network.
			Log.v("HUPU", "size222-->"+(memberList==null?0:memberList.size()));
			
			mAdapter.setData(memberList);
		} else {
			initParam();
			
			mParams.put( "coachId" , mApp.getCoachId());
			
			mParams.put( "sessionId" , mApp.getSession());
			
			mParams.put( "teamId" , mTeamId );
			
			mParams.put( "v" , "1.4.0" );
			
			// 10024 matches the case in onSuccess.
			sendRequest( new PanResponseHandler(this, 10024, mTeamId ), mParams, false );
		}
	}
	

	@Override
	public void onSuccess(Object obj, int reqType, PanResponseHandler.MessageData msg) {
		super.onSuccess( obj, reqType );
		if ( !isFail( obj ) ) {
			switch ( reqType ) {
			case 10024:{
				MemberListResp entity=(MemberListResp)obj;
				
				memberList=entity.memberList;
				
				object=new SimpleMemberEntity();
				
				object.memberName="全体成员";
				
				// Inserting at index 0 shifts the real members to positions 1..n.
				memberList.add(0, object);
				
				mAdapter.setData( memberList );
				}
				break;

			default:
				break;
			}
		}
	}

	
	
	private class ListAdapter extends BaseListAdapter<SimpleMemberEntity>{
		public ListAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Final so the checkbox listener made for this row acts on this entity.
			final SimpleMemberEntity entity=getItem(position);
			
			ViewHolder item;
			
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.item_simple_member, parent, false);
				item=new ViewHolder();
				
				item.name=(TextView)convertView.findViewById(R.id.name);
				item.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
				item.cb_check=(CheckBox)convertView.findViewById(R.id.cb_check);
				
				convertView.setTag(item);
			}else{
				item=(ViewHolder)convertView.getTag();
			}
			
			item.name.setText(entity.memberName);
			item.tv_phone.setText(entity.phoneNumber);
			
			// Set on every bind, because recycled rows keep their previous check state.
			if(mMemberList.indexOf(entity)<0){
				item.cb_check.setChecked(false);
			}else{
				item.cb_check.setChecked(true);
			}
			
			if(position==0){
				item.name.setTextSize(20);
				item.name.getPaint().setFakeBoldText(true);
			}else{
				// Reset for the other rows, since a recycled view may have shown the all row.
				item.name.getPaint().setFakeBoldText(false);
				item.name.setTextSize(18);
			}
			
			// A new listener is set on each bind so that a recycled checkbox acts on the current
			// position; it applies the same rules as the row click.
			item.cb_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mMemberList.indexOf(entity)<0){
						if(position==0){
							mMemberList.clear();
							
							mMemberList.addAll(memberList);
						}else{
							mMemberList.add(entity);
							if(mMemberList.size()==memberList.size()-1){
								mMemberList.add(object);
							}
						}
					}else{
						if(position==0){
							mMemberList.clear();
						}else{
							mMemberList.remove(entity);
							mMemberList.remove(object);
						}
					}
					
					if(mMemberList.size()>0){
						btn_finish.setEnabled(true);
						btn_finish.setTextColor(Color.WHITE);
					}else{
						btn_finish.setEnabled(false);
						btn_finish.setTextColor(getResources().getColor(R.color.unenabled_txt));	
					}
					
					mAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		
		class ViewHolder{
			TextView name;
			TextView tv_phone;
			CheckBox cb_check;
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with the exit animation, then passes the key on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			RopUtils.showOutAnim(SimpleMemberActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
