/*
 * Roll-call screen for one team: it asks the server for the team's members and any existing check
 * when it opens, lets the coach tap rows to toggle each member between present and absent, then
 * submits the result. mMemberList is shared by the click handler, the adapter and the submit path.
 * mTeamCheckId links an earlier check to the next submit. When offline, the submit is saved to the
 * local database under a locally generated id instead of being sent. The first Finish tap shows a
 * one-time confirmation popup whose choice sets the SMS switch and submits.
 */
package com.garremex.checkin.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.CheckListResp;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.CircleImageView;
import com.garremex.db.GarremexDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 点名页面
 */
public class CheckInActivity extends XBaseActivity implements BasePopupWindow.PopTreatClick {
	
	/**
	 * SMS switch shown to the coach; its checked state becomes the smsSwitch request value and is
	 * written back to the app after a successful submit.
	 */
	private CheckBox mCheckBox;
	private ListView mListView;
	private int mTeamId;
	private int mAppTeamId;
	/**
	 * Running group sizes that initAllMemberList uses as insertion offsets to keep the list
	 * grouped by status.
	 */
	private int mPresentMemberNum;
	private int mNoStatusMemberNum;
	private int mAbsentMemberNum;
    static final int STATUS_ABSENT = 0;
    static final int STATUS_PRESENT = 1;
    static final int STATUS_DEFAULT = 2;
	private LinearLayout mCheckAgainBtn;
	/**
	 * A mTeamCheckId of 0 means no server-side check exists yet; mAppCheckId identifies a check
	 * saved offline before it has a server id.
	 */
	private int mTeamCheckId, mAppCheckId;
	private ArrayList<SimpleMemberEntity> mMemberList;
	private boolean mFlag;
	private int mCurPosition;
	private BasePopupWindow window;
	private MyListAdapter adapter;
	private static final int CHECK_IN = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_in);
        ILog.d("oncreate LoginActivity");
        initView();
    }
	
	private void initView() {
		// Both ids default to 0 when the caller did not supply them.
		mTeamId = getIntent().getIntExtra("teamId", 0);
		mAppTeamId = getIntent().getIntExtra("appTeamId", 0);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_cancel);
		setOnClickListener(R.id.btn_check_again);
		mListView = (ListView) findViewById(R.id.listview);
		mCheckBox = (CheckBox) findViewById(R.id.check_box);
		mCheckAgainBtn = (LinearLayout) findViewById(R.id.btn_check_again);
		ILog.d("SmsSwitch-->" + mApp.getmSmsSwitch());
		// Any nonzero app switch value starts the box checked.
		if(mApp.getmSmsSwitch() == 0) {
			mCheckBox.setChecked(false);
		} else {
			mCheckBox.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so restoring the saved state does
		// not log an uncheck event.
		mCheckBox.setOnCheckedChangeListener(checkListener);
		adapter = new MyListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClick);

		// The list stays empty until the 10030 response arrives in onSuccess.
		getTeamCheck();
	}

	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(!isChecked) {
				onEvent(StatisticKey.EVENT_ROLLCALL_SENDMESSAGE_UNCHECK);
			}
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes mMemberList directly because it is the same list given to the
			// adapter, so changing the entity changes the row. Present becomes absent, while
			// absent or default both become present.
			SimpleMemberEntity entity = mMemberList.get(position);
			if (entity.status == STATUS_PRESENT) {
				entity.status = STATUS_ABSENT;
			} else {
				entity.status = STATUS_PRESENT;
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_finish:
			// Until the popup has been answered once, Finish shows it instead of submitting;
			// onTreatClick then sets the flag, so later taps submit directly.
			if(!SharedPreferencesMgr.getBoolean("firstConfirmCheck", false)) {
				window = BasePopupWindow.getWindow(this, 1, R.array.pop_content_checkin, R.array.pop_drawable_checkin, R.array.pop_trate_drawable1, 
						"\t教练宝默认会给每个“已到”\n“未到”学员发送免费签到确认短信");
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				int state;
				if (mCheckBox.isChecked()) {
					state = 1;
				} else {
					state = 0;
				}
				checkMember(mTeamId, getAttendMemberId(mMemberList), getAbsentMemberId(mMemberList), mTeamCheckId, state);
			}
			break;
		case R.id.btn_cancel:
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_bottom);
			onEvent(StatisticKey.EVENT_ROLLCALL_CANCEL);
			break;
		case R.id.btn_check_again:
			// With the check id cleared, the next submit starts a new check: it sends teamCheckId
			// 0 online, or saves with type 1 offline.
			mTeamCheckId = 0;
			initMemberList();
			break;
		default:
			break;
		}
	}
	
	private void initMemberList() {
		// The list is null until the member list response has been processed.
		if (mMemberList == null) {
			return;
		}
		for (int i = 0; i < mMemberList.size(); i++) {
			// Every member becomes absent, including ones that came back with the default status.
			mMemberList.get(i).status = STATUS_ABSENT;
			mMemberList.get(i).flag = false;
		}
		
		adapter.notifyDataSetChanged();
	}

	//点完名之后将状态重置为未到
	private void initMemberListStatus() {

		for (int i = 0; i < mMemberList.size(); i++) {
			mMemberList.get(i).status = STATUS_ABSENT;
		}
		adapter.notifyDataSetChanged();

	}

	
	
	private void checkMember(int teamId, String attendMemberId, String absentMemberId, int teamCheckId, int state) {
		if (!RopUtils.isNetEnabled(getApplicationContext())) {
			// A random local id is created only when no id of either kind exists, so repeated
			// offline saves of the same check reuse it.
			if (mTeamCheckId == 0 && mAppCheckId == 0) {
				mAppCheckId = new Random().nextInt();
			}
			if (mTeamCheckId > 0) {
			}
			// The first argument is 2 when updating a check the server already knows and 1 for a
			// new one; coordinates are stored as strings.
			GarremexDBAdapter.getDBAdapter().saveCheckedCourse(mTeamCheckId > 0 ? 2 : 1, mTeamId, mAppTeamId, mTeamCheckId, mAppCheckId,
					mApp.getLatitude() + "", mApp.getLongitude() + "", mMemberList);
			finish();
			RopUtils.showOutAnim(this);
		}
		else {
			// Online path: the id lists and switch go to request type 10028, handled in onSuccess.
			Log.v("HUPU", "attendMemberId-->" + attendMemberId + ",absentMemberId-->" + absentMemberId
					+ ",smsSwitch-->" + state);
			initParam();
			mParams.put("v", "1.4.0");
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("sessionId", mApp.getSession());
			mParams.put("teamId", teamId);
			mParams.put("teamCheckId", teamCheckId);
			mParams.put("attendMemberId", attendMemberId);
			mParams.put("absentMemberId", absentMemberId);
			mParams.put("longitude", mApp.getLongitude()+"");
			mParams.put("latitude", mApp.getLatitude()+"");
			mParams.put("smsSwitch", state);
			sendRequest(10028, mParams, true);
		}
		
	}

	private void getTeamCheck() {

		if (!RopUtils.isNetEnabled(getApplicationContext())) {
			// Offline: no list is requested, so the screen stays empty.
			showToast("网络不可用");
			adapter.notifyDataSetChanged();
		}
		else {
			initParam();
			mParams.put("v", "1.3.0");
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("sessionId", mApp.getSession());
			mParams.put("teamId",mTeamId);
			sendRequest(10030, mParams, false);
		}
	}
	
	/**
	 * Builds a comma-terminated id string, e.g. present members 3 and 7 give "3,7,", and no
	 * present members give an empty string. Members still in the default status appear in neither
	 * this string nor the absent one.
	 */
	private String getAttendMemberId(ArrayList<SimpleMemberEntity> memberList) {
		StringBuffer result = new StringBuffer();
		for (SimpleMemberEntity entity : memberList) {
			if (entity.status == STATUS_PRESENT) {
				result.append(entity.memberId + ",");
			}
		}
		return result.toString();
	}
	
	private String getAbsentMemberId(ArrayList<SimpleMemberEntity> memberList) {
		StringBuffer result = new StringBuffer();
		for (SimpleMemberEntity entity : memberList) {
			if (entity.status == STATUS_ABSENT) {
				result.append(entity.memberId + ",");
			}
		}
		return result.toString();
	}

	/**
	 * Reorders members into default, then present, then absent, keeping response order within each
	 * group. Example: [A absent, B default, C present, D default] inserts A at 0, B at 0, C at 1
	 * and D at 1, giving [B, D, C, A]. Entities with any other status value are left out.
	 */
	private void initAllMemberList(ArrayList<SimpleMemberEntity> response) {
		mMemberList = new ArrayList<SimpleMemberEntity>(response.size());
		for (SimpleMemberEntity entity : response) {
			if (entity.status == STATUS_DEFAULT) {
				mMemberList.add(mNoStatusMemberNum, entity);
				mNoStatusMemberNum++;
			}
			else if (entity.status == STATUS_PRESENT) {
				mMemberList.add(mNoStatusMemberNum+mPresentMemberNum, entity);
				mPresentMemberNum++;
			} else if(entity.status == STATUS_ABSENT) {
				mMemberList.add(mNoStatusMemberNum + mPresentMemberNum + mAbsentMemberNum, entity);
				mAbsentMemberNum++;
			}
		}
	}

	class MyListAdapter extends BaseListAdapter<SimpleMemberEntity> {

		public MyListAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SimpleMemberEntity entity = (SimpleMemberEntity) getItem(position);
			ViewHolder holder;
			// A holder is built only when a row is inflated; recycled rows get theirs back from
			// the tag set below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_check_in, parent, false);
				holder = new ViewHolder();
				holder.iv_user = (CircleImageView) convertView.findViewById(R.id.iv_user);
				holder.tv_check_in = (TextView) convertView.findViewById(R.id.tv_check_in);
				holder.cb = (ImageView) convertView.findViewById(R.id.cb_check_in);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_check_in.setText(entity.memberName);
			BaseImageLoader.setUrlDrawable(holder.iv_user, entity.avatarUrl, CheckInActivity.this.getResources().getDrawable(R.drawable.default_avatar));
			// The icon is enabled only for present members, so absent and default rows look the
			// same.
			if (entity.status == STATUS_PRESENT) {
				holder.cb.setEnabled(true);
			} else {
				holder.cb.setEnabled(false);
			}
			convertView.setTag(holder);
			return convertView;
		}
		
		class ViewHolder {
			CircleImageView iv_user;
			TextView tv_check_in;
			ImageView cb;
		}
		
	}
	
	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if(!isFail(obj)) {
			
			if(10028 == reqType) {
				SimpleResp entity = (SimpleResp)obj;
				// A flag of 0 means the server accepted the roll call; otherwise its message is
				// shown.
				if(entity.flag == 0) {
					if (mCheckBox.isChecked()) {
						mApp.setmSmsSwitch(1);
					} else {
						mApp.setmSmsSwitch(0);
					}
					showToast("点名成功");
					finish();
					RopUtils.showOutAnim(this);
					// The server id is kept only for a brand-new check, and clearing mAppCheckId
					// stops the local id from being reused.
					if (mTeamCheckId == 0) {
						mTeamCheckId = entity.id;
						ILog.d(" team check Id=" + mTeamCheckId);
						mAppCheckId = 0;
					}
				}
				else {
					showToast(entity.msg);
				}
				
			} else if(10030 == reqType) {

				CheckListResp entity = (CheckListResp) obj;
				// A nonzero value means the server already has a check for this team, which later
				// submits will update.
				mTeamCheckId = entity.teamCheckId;
				initAllMemberList(entity.memberResponse);
				adapter.setData(mMemberList);
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen the way Cancel does, but without logging the cancel event.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_bottom);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadListFromDB() {
		HashMap<String,Integer> map = new HashMap<String, Integer>();
		// Ids are taken from the map only when it holds "appcheckId"; otherwise both ids are reset
		// to 0.
		if (map.containsKey("appcheckId")) {
			mTeamCheckId = map.get("checkid");
			mAppCheckId = map.get("appcheckId");
		}else {
			mTeamCheckId = 0;
			mAppCheckId = 0;
		}
		// When either id is set, every member's status is reset to absent, but their flags are
		// left as they are.
		if (mTeamCheckId != 0 || mAppCheckId != 0) {
			initMemberListStatus();
		}
		if (mMemberList != null) {
			Log.v("HUPU", "dbsize222-->"+mMemberList.size());
		}
		
	}

	@Override
	public void onTreatClick(int popId, int index) {
		switch (popId) {
		case CHECK_IN:
			// The flag is set before the choice is checked, so even dismissing with index 11
			// counts as having seen the popup.
			SharedPreferencesMgr.setBoolean("firstConfirmCheck", true);
			switch (index) {
			// Index 1 submits with SMS on and index 2 with SMS off; both also update the checkbox
			// so a successful submit saves the matching switch.
			case 1:
				onEvent(StatisticKey.EVENT_ROLLCALL_FINISH_TOUCH);
				mCheckBox.setChecked(true);
				checkMember(mTeamId, getAttendMemberId(mMemberList), getAbsentMemberId(mMemberList), mTeamCheckId, 1);
				break;
			case 2:
				onEvent(StatisticKey.EVENT_ROLLCALL_CANCEL_TOUCH);
				mCheckBox.setChecked(false);
				checkMember(mTeamId, getAttendMemberId(mMemberList), getAbsentMemberId(mMemberList), mTeamCheckId, 0);
				break;
			case 11:
				window.miss();
				return;
			}
			// Reached for every index except 11, which returns early after dismissing the popup.
			onEvent(StatisticKey.EVENT_ROLLCALL_FINISH);
			break;
		default:
			break;
		}
	}
	
}
