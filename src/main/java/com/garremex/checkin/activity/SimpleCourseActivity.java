/*
 * Lists the trainee's courses, which arrive as the response to request type 10018. Tapping one
 * opens SimpleMemberActivity with that course's teamId, name and appTeamId under request code 333.
 * initView attaches the empty adapter before calling loadCourses, and onSuccess later fills that
 * same adapter. When the member screen returns RESULT_OK, its result Intent is handed unchanged to
 * this activity's caller and this screen closes, so the chosen members reach whoever opened the
 * course list.
 */
package com.garremex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.team.SyncCourseResp;

/**
 * 学员签到进入后选择班级界面<BR>
 *
 */
public class SimpleCourseActivity extends BaseTeamActivity{
	
	private ListView mListView;
	
	private TextView mTitleTv;
	
	private ListAdapter mAdapter;
	
	/**
	 * Holds the teamId of the most recently tapped row; it is written only in the item click
	 * handler.
	 */
	private int mTeamId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_simple_course);
		
		initView();
	}
	

	private void initView(){
		setOnClickListener(R.id.btn_back);
		
		
		mListView=( ListView ) findViewById( R.id.listview );
		
		mTitleTv=( TextView ) findViewById( R.id.txt_title );
		
		// The adapter is kept in a field because onSuccess and the click handler both use it; it
		// stays empty until the 10018 response arrives.
		mListView.setAdapter(mAdapter=new ListAdapter(this));
		
		mTitleTv.setText("@学员");
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(SimpleCourseActivity.this,SimpleMemberActivity.class);
				// The three extras read here are the ones SimpleMemberActivity's initView reads
				// back under the same keys.
				mTeamId=((SimpleCourseEntity)mAdapter.getItem(position)).teamId;
				i.putExtra("teamId", mTeamId);
				i.putExtra("name",((SimpleCourseEntity)mAdapter.getItem(position)).name);
				i.putExtra("appTeamId",((SimpleCourseEntity)mAdapter.getItem(position)).appTeamId);
				// Request code 333 must match the check in onActivityResult, or the selection is
				// never passed on.
				startActivityForResult(i, 333);
				RopUtils.showInAnim(SimpleCourseActivity.this);
			}
		});
		
		loadCourses();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a confirmed selection is forwarded; if the member screen is left with back, this
		// list stays open.
		if(333==requestCode && resultCode==RESULT_OK){
			// The Intent is forwarded as is, so its "member" extra reaches this activity's caller.
			setResult(RESULT_OK,data);
			finish();
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	
	private void loadCourses() {
		// With no network, only a toast is shown and the list stays empty.
		if ( !RopUtils.isNetEnabled( getApplicationContext() ) ) {
			showToast( "网络不可用" );
		} else {
			loadTraineeCourses(10018, "2.0");
		}
	}
	

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess( obj, reqType );
		// Failed responses are ignored and leave the list unchanged.
		if ( !isFail( obj ) ) {
			switch ( reqType ) {
			case 10018:{
				SyncCourseResp resp =( SyncCourseResp ) obj;
				
				mAdapter.setData( resp.teamList );
				mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	
	
	private class ListAdapter extends BaseListAdapter<SimpleCourseEntity>{

		public ListAdapter(Context context) {
			super(context);
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleCourseEntity entity=getItem(position);
			
			ViewHolder item;
			
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.item_simple_course, null);
				
				item=new ViewHolder();
				
				item.name=(TextView)convertView.findViewById(R.id.name);
				item.memberNumber=(TextView)convertView.findViewById(R.id.memberNum);
				
				convertView.setTag(item);
			}else{
				item=(ViewHolder)convertView.getTag();
			}
			
			item.name.setText(entity.name);
			// The number is concatenated with "" so that setText receives text; an int argument
			// would be taken as a string resource id.
			item.memberNumber.setText(entity.memberNum+"");
			
			return convertView;
		}
		
		
		class ViewHolder{
			TextView name;
			TextView memberNumber;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with the exit animation, and then still passes the key on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			RopUtils.showOutAnim(SimpleCourseActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
