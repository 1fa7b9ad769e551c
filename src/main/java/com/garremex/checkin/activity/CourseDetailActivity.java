/*
 * Shows a team's members with their lesson counts and lets the user add members, either one at a
 * time through an inline header form or in bulk from a contact picker. It also opens the
 * roll-call, history, SMS and member-detail screens. Every onResume reloads the list: online it
 * sends request 10024, whose reply lands in the three-argument onSuccess and replaces both the
 * adapter's list and memberList with the same object; offline it re-shows what the adapter already
 * holds. A manual add goes through changeCreateLayout(true) and verifyMemberInfo, then either a
 * local database insert or request 10025, while contact imports return through onActivityResult as
 * request 10055. A successful add reloads the list, and the form's views are bound only once
 * addHeader has run.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.MemberListResp;
import com.garremex.checkin.model.team.SimpleTeamResp;
import com.garremex.checkin.model.trainee.AddMembersResp;
import com.garremex.checkin.model.trainee.BaseMemberEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.CircleImageView;
import com.garremex.db.GarremexDBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Also receives clicks from the add-member popup built by showDialog, through onTreatClick.
 */
public class CourseDetailActivity extends XBaseActivity implements BasePopupWindow.PopTreatClick{
	
	private ListView mListView;
	private ImageView mBackBtn;
	private TextView mCancelBtn,mSmsBtn,mTitleTv,btn_check;
	private EditText mNameEt,mPhoneEt;
	private LinearLayout mEditLayout,mAddTraineeLayout,mNoTraineeLayout,mNoHistoryLayout;
	private View mHeaderView;
	private LinearLayout mNameLayout,mPhoneLayout, mCheckLayout;
	private RelativeLayout mAddLayout;
	private TextView mFinishBtn;
	
	/**
	 * Server team id from the "teamId" extra, 0 when absent; addMembers sends nothing unless it is
	 * above 0, and offline inserts use it when positive, otherwise mAppTeamId.
	 */
	private int mTeamId;
	private int mAppTeamId;
	/**
	 * The members the screen works on; after each load it is the same list object the adapter
	 * holds, and it is read by the duplicate-phone check, the contact picker extra and item
	 * clicks.
	 */
	private ArrayList<SimpleMemberEntity> memberList = new ArrayList<SimpleMemberEntity>();
	private String mTeamName;
	/**
	 * True while the inline add form is open; the back key, the cancel button and each row's call
	 * button close the form instead of doing their usual action.
	 */
	private boolean mTraineeAdding;
	/**
	 * When true, the next item click only restores the list selector and clears this flag instead
	 * of opening the member.
	 */
	private boolean mFlag;
	/**
	 * mType comes from the "type" extra: 1 hides the finish button, blocks manual adding and shows
	 * the no-history layout for an empty list, while 0 lets the header form be added.
	 */
	private int mCid,mType,mPos;
	
	/**
	 * Tell a MyWatcher which field's hint it toggles.
	 */
	private int WATCH_NAME = 0;
	private int WATCH_PHONE = 1;
	private static final int CONTACT = 1;
	
	BasePopupWindow menuWindow;
	/**
	 * Last successful list reply; its type picks which counter the rows show and is passed on to
	 * the detail screen.
	 */
	private MemberListResp memberListResp;
	private ListAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_course_detail);
		initView();
	}
	
	/**
	 * Reloads the list each time the screen comes back, including after the detail, roll-call or
	 * contact screens close.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMemberList();
		
	}
	
	/**
	 * Reads the intent extras, registers the title-bar clicks handled by treatClickEvent, and
	 * starts the list with an empty adapter whose list is swapped out by the first load.
	 */
	@SuppressLint("NewApi")
	private void initView(){
		
		mTeamId = getIntent().getIntExtra("teamId",0);
		mAppTeamId = getIntent().getIntExtra("appteamId",0);
		mType = getIntent().getIntExtra("type", 0);
		mTeamName = getIntent().getStringExtra("name");
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_cancel);
		setOnClickListener(R.id.btn_check);
		setOnClickListener(R.id.btn_sms);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.txt_title);
		setOnClickListener(R.id.add_trainee_by_own);
		setOnClickListener(R.id.add_trainee_by_contact);
		mListView = (ListView) findViewById(R.id.listview);
		mBackBtn = (ImageView) findViewById(R.id.btn_back);
		mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
		mSmsBtn = (TextView) findViewById(R.id.btn_sms);
		mNoHistoryLayout = (LinearLayout) findViewById(R.id.no_history_layout);
		mNoTraineeLayout = (LinearLayout) findViewById(R.id.no_trainee_layout);
		mCheckLayout = (LinearLayout) findViewById(R.id.check_layout);
		mFinishBtn = (TextView) findViewById(R.id.btn_finish);
		mTitleTv = (TextView) findViewById(R.id.txt_title);
		btn_check = (TextView) findViewById(R.id.btn_check);
		
		mTitleTv.setText(mTeamName);
		mAdapter = new ListAdapter(new ArrayList<SimpleMemberEntity>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClick);
		mListView.setOnTouchListener(touch);
		
		// INVISIBLE keeps the button's space in the title bar for type 1.
		if(mType == 1){
			mFinishBtn.setVisibility(View.INVISIBLE);
		}else{
			mFinishBtn.setVisibility(View.VISIBLE);
		}
		// The group SMS button shows only when the app's team SMS switch is non-zero.
		if(mApp.getTeamSmsSwitch() == 0){
			mSmsBtn.setVisibility(View.GONE);
		}else{
			mSmsBtn.setVisibility(View.VISIBLE);
		}
		// The navigation-hiding flag needs API 14, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	/**
	 * Inflates the inline add form and stores its views in activity fields, which stay null until
	 * this runs; tapping a field's row opens the keyboard for that field, and the add row opens
	 * the import menu.
	 */
	private View addHeader(){
		View header = LayoutInflater.from(this).inflate(R.layout.header_course_detail_list, null);
		mNameEt = (EditText) header.findViewById(R.id.name_et);
		mPhoneEt = (EditText) header.findViewById(R.id.phone_et);
		mEditLayout = (LinearLayout) header.findViewById(R.id.edit_layout);
		mAddLayout = (RelativeLayout) header.findViewById(R.id.add_layout);
		mNameLayout = (LinearLayout) header.findViewById(R.id.name_layout);
		mPhoneLayout = (LinearLayout) header.findViewById(R.id.phone_layout);
		mAddTraineeLayout = (LinearLayout) header.findViewById(R.id.layout_add_trainee);
		
		mAddTraineeLayout.setOnClickListener(click);
		mNameLayout.setOnClickListener(click);
		mPhoneLayout.setOnClickListener(click);
		
		mNameEt.addTextChangedListener(new MyWatcher(WATCH_NAME));
		mPhoneEt.addTextChangedListener(new MyWatcher(WATCH_PHONE));
		
		return header;
	}
	
	/**
	 * The field is made focusable before focus is requested because the keyboard only opens for a
	 * focused view; flag 1 is SHOW_IMPLICIT.
	 */
	private void showKeyBoard(EditText et){
		InputMethodManager  inputMethodManager = (InputMethodManager)  
				getSystemService(Context.INPUT_METHOD_SERVICE);
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		inputMethodManager.showSoftInput(et, 1);
	}
	
	/**
	 * Builds popup 1 from the contact menu arrays and shows it at the bottom centre of the title
	 * bar's window; its rows come back through onTreatClick with popId 1.
	 */
	private void showDialog(){
		menuWindow = BasePopupWindow.getWindow(this, 1, R.array.pop_content_contact, 
				R.array.pop_drawable_contact, R.array.pop_trate_drawable1, null);
		menuWindow.setOnDismissListener(dismissListener);
		
		//显示窗口 设置layout在PopupWindow中显示的位置
		menuWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Dispatches the clicks registered in initView by view id.
	 */
	@SuppressLint("NewApi")
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			finish();
			RopUtils.showOutAnim(this);
			break;
			case R.id.btn_finish:
				ILog.d("btnText-->" + mFinishBtn.getText().toString());
				// The finish button's label acts as its mode: "点名记录" opens the check-in history,
				// and "完成" submits the add form; changeCreateLayout switches between the two.
				if (mFinishBtn.getText().toString().equals("点名记录")) {
					onEvent(StatisticKey.EVENT_STUDENTLIST_ROLLCALLLOG_TOUCH);
					Intent i = new Intent(this,CheckInTimeLineActivity.class);
					i.putExtra("teamId", mTeamId);
					i.putExtra("teamName", mTeamName);
					i.putExtra("appTeamId", mAppTeamId);
					startActivity(i);
					RopUtils.showInAnim(this);
				}else if(mFinishBtn.getText().toString().equals("完成")){
					
					for (int i = 0; i < memberList.size(); i++) {
						ILog.d("phonenum-->"+memberList.get(i).phoneNumber);
					}
					// Offline, the member goes into the local database with a random appMemberId
					// and the server team id when positive, else the app team id, then
					// getMemberList runs. Online, request 10025 sends it, and a successful reply
					// reloads the list.
					if(verifyMemberInfo()){
						if(!RopUtils.isNetEnabled(this.getApplicationContext())){
							Random rand = new Random();
							SimpleMemberEntity entity = new SimpleMemberEntity();
							entity.memberName =mNameEt.getText().toString();
							entity.phoneNumber =mPhoneEt.getText().toString();
							if(mTeamId > 0){
								entity.teamId =mTeamId;
							}else{
								entity.appTeamId = mAppTeamId;
							}
							entity.appMemberId = rand.nextInt();
							GarremexDBAdapter.getDBAdapter().treatStudent(1, entity);
							getMemberList();
						}else{
							addMember(mTeamId,mNameEt.getText().toString(),mPhoneEt.getText().toString());
						}
						// The form closes straight after the add is started, without waiting for
						// the server's answer.
						changeCreateLayout(false);
						mFinishBtn.setText("点名记录");
						hideKeyboard(mNameEt);
						
						onEvent(StatisticKey.EVENT_STUDENTLIST_FINISH);
					}
				}
				break;
			case R.id.btn_cancel:
				if(mTraineeAdding){
					hideCreatingLayout();
				}
				break;
			case R.id.add_trainee_by_own:
				// Manual adding is blocked for type 1.
				if(mType != 1){
					changeCreateLayout(true);
					mTraineeAdding = true;
					showKeyboardByMenu();
					onEvent(StatisticKey.EVENT_STUDENTLIST_ADD);
				}
				break;
			case R.id.add_trainee_by_contact:
				switchToContact();
				break;
			case R.id.btn_sms:
				
				Intent sms = new Intent(this,SMSActivity.class);
				sms.putExtra("teamId", mTeamId);
				startActivity(sms);
				RopUtils.showInAnim(this);
				
				onEvent(StatisticKey.EVENT_STUDENTLIST_GROUPMESSAGE_TOUCH);
				break;
			case R.id.btn_check:
				Intent check = new Intent(this,CheckInActivity.class);
				check.putExtra("teamId", mTeamId);
				check.putExtra("appTeamId", mAppTeamId);
				startActivity(check);
				this.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
				
				onEvent(StatisticKey.EVENT_STUDENTLIST_ROLLCALL);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Hides the keyboard through the title view's window token, which works whichever field held
	 * focus.
	 */
	private void hideCreatingLayout() {
		changeCreateLayout(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTitleTv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mTraineeAdding = false;
	}
	
	/**
	 * true opens the add form: back is replaced by cancel, the finish button reads "完成", and the
	 * header is added on first use for type 0. false clears both fields, restores "点名记录" and shows
	 * the empty layout when the adapter holds no members.
	 */
	private void changeCreateLayout(boolean flag){
		if(flag){
			mFinishBtn.setVisibility(View.VISIBLE);
			mBackBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mFinishBtn.setText("完成");
			mFinishBtn.setEnabled(true);
			mNoTraineeLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.setSelector(R.drawable.list_transparent_selector);
			
			// The adapter is detached, the header added and the adapter set again because older
			// platform versions accept a header only before an adapter is set; the count check
			// stops a second header from being added.
			if(mListView.getHeaderViewsCount() == 0 && mType == 0){
				mListView.setAdapter(null);
				mListView.addHeaderView(addHeader());
				mListView.setAdapter(mAdapter);
				
			}
			mEditLayout.setVisibility(View.VISIBLE);
			mAddTraineeLayout.setVisibility(View.GONE);
		}else{
			mFinishBtn.setVisibility(View.VISIBLE);
			mBackBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.GONE);
			mNameEt.setText("");
			mPhoneEt.setText("");
			mEditLayout.setVisibility(View.GONE);
			mFinishBtn.setText("点名记录");
			mFinishBtn.setEnabled(true);
			mAddTraineeLayout.setVisibility(View.VISIBLE);
			if(mAdapter.getMemberList().size() == 0){
				mNoTraineeLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}else{
				mNoTraineeLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Offline, it keeps the adapter's current list as memberList and refreshes the layout. Online,
	 * it posts request 10024 with the coach and session, passing mTeamId to the response handler.
	 */
	private void getMemberList(){
		if(!RopUtils.isNetEnabled(this.getApplicationContext())){
			showToast("网络不可用");
			ILog.d("HUPU", "getMemberList:mTeamId-->" + mTeamId + ",mAppTeamId-->" + mAppTeamId);
			this.memberList = mAdapter.getMemberList();
			if(memberList != null){
				changeCheckLayout();
				Log.v("HUPU", "size222-->" + memberList.size());
				mAdapter.setMemberList(memberList);
				mAdapter.notifyDataSetChanged();
			}
		}else{
			initParam();
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("sessionId", mApp.getSession());
			mParams.put("teamId", this.mTeamId);
			mParams.put("v", "1.4.0");
			sendRequest(new PanResponseHandler(this, 10024, mTeamId), mParams, false);
		}
	}
	
	/**
	 * Sends one member as request 10025; the reply goes to the two-argument onSuccess.
	 */
	private void addMember(int teamId,String name,String phoneNumber){
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("teamId", teamId);
		mParams.put("memberName", name);	
		mParams.put("phoneNumber", phoneNumber);
		sendRequest(10025, mParams, false);
	}
	
	/**
	 * Serialises the picked contacts with fastjson and wraps them as a memberList object for
	 * request 10055; nothing is sent without a server team id.
	 */
	private void addMembers(final ArrayList<BaseMemberEntity> list){
		if(mTeamId > 0){
			initParam();
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("v", "5.0");
			mParams.put("teamId", mTeamId);		
			String ss = JSON.toJSONString(list);
			JSONObject json = new JSONObject();
			json.put("memberList", ss);
			mParams.put("members", "{\"memberList\":"+ss+"}");
			sendRequest(10055, mParams, false);
		}
	}
	
	/**
	 * Returns true only when the name is non-blank and the trimmed phone is exactly 11 characters
	 * and not already in memberList; only the first failed check shows a toast. For example, "
	 * 12345 " trims to 5 characters and fails.
	 */
	private boolean verifyMemberInfo(){
		boolean result = false;
		// 学员姓名
		if (mNameEt.getText().toString().trim().length() == 0) {
			showToast("学员姓名不能为空");
			return result;
		}
		
		// 手机号码
		if (mPhoneEt.getText().toString().trim().length() == 0) {
			showToast("手机号码不能为空");
		} else if (mPhoneEt.getText().toString().trim().length() != 11) {
			showToast("请输入正确手机号");
		}else if(isPhoneNumExist(mPhoneEt.getText().toString().trim())){
			showToast("手机号已存在");
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 判断号码是否已存在
	 */
	private boolean isPhoneNumExist(String phoneNumber){
		// Uses an exact string match, so the same number stored with spaces or a prefix is not
		// treated as a duplicate.
		boolean flag = false;
		for (int i = 0; i < memberList.size(); i++) {
			if(phoneNumber.equals(memberList.get(i).phoneNumber)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Handles the list reply. Even when the reply fails, the empty or filled layout is refreshed
	 * and type 0 gets the form header, so members can still be added.
	 */
	@Override
	public void onSuccess(Object obj, int reqType, PanResponseHandler.MessageData msg) {
		super.onSuccess(obj, reqType);
		if(this.isFail(obj)){
			changeCheckLayout();
			if (10024 == reqType && mType == 0 && mListView.getHeaderViewsCount() == 0) {
				mListView.setAdapter(null);
				mListView.addHeaderView(addHeader());
				mListView.setAdapter(mAdapter);
			}
		}else if(reqType == 10024){
			
			if(10024 == reqType && mType == 0 && mListView.getHeaderViewsCount() == 0){
				mListView.setAdapter(null);
				mListView.addHeaderView(addHeader());
				mListView.setAdapter(mAdapter);
			}
			// The adapter and memberList take the same list object, so a change made through one
			// is seen by the other.
			memberListResp = (MemberListResp) obj;
			mAdapter.setMemberList(memberListResp.memberList);
			memberList = memberListResp.memberList;
			// checkStatus 1 labels the roll-call button "修改点名"; any other value labels it "点名".
			if(memberListResp.checkStatus == 1){
				btn_check.setText("修改点名");
			}else{
				btn_check.setText("点名");
			}
			changeCheckLayout();
			mAdapter.notifyDataSetChanged();
				
		}
	}
	
	/**
	 * 根据memberList的size判断显示状态
	 */
	private void changeCheckLayout(){
		// For an empty list, type 1 shows the no-history layout and hides the finish button, and
		// other types show the no-trainee layout; a filled list shows the list and the check bar.
		if(memberList.size() == 0){
			if(mType == 1){
				mNoHistoryLayout.setVisibility(View.VISIBLE);
				mNoTraineeLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mCheckLayout.setVisibility(View.GONE);
				mFinishBtn.setVisibility(View.INVISIBLE);
			}else{
				mNoHistoryLayout.setVisibility(View.GONE);
				mNoTraineeLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mCheckLayout.setVisibility(View.GONE);
				mFinishBtn.setVisibility(View.VISIBLE);
			}
			
		}else{
			mNoHistoryLayout.setVisibility(View.GONE);
			mNoTraineeLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mCheckLayout.setVisibility(View.VISIBLE);
			mFinishBtn.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Handles add replies: flag 0 from either 10025 or 10055 reloads the list from the server, any
	 * other flag shows a failure toast, and failed replies are ignored here.
	 */
	@Override
	public void onSuccess(Object obj, int reqType) {
		if(!isFail(obj)){
			if(reqType == 10025){
				SimpleTeamResp entity = (SimpleTeamResp) obj;
				if(entity.flag == 0){
					Random rand = new Random();
					SimpleMemberEntity e = new SimpleMemberEntity();
					e.memberName =mNameEt.getText().toString();
					e.phoneNumber =mPhoneEt.getText().toString();
					e.appMemberId = rand.nextInt();
					getMemberList();
				}else{
					showToast("添加失败");
				}
			}
			else if(10055 == reqType){
				AddMembersResp entity = (AddMembersResp) obj;
				if(entity.flag == 0){
					getMemberList();
				}else{
					showToast("添加失败");
				}
			}
		}
		
	}
	
	/**
	 * Clicks inside the header form: each field's row opens the keyboard for its field, and the
	 * add row opens the import menu.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.name_layout:
				showKeyBoard(mNameEt);
				break;
				
			case R.id.phone_layout:
				showKeyBoard(mPhoneEt);
				break;
				
			case R.id.layout_add_trainee:
				showDialog();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Passes the current members' phone numbers as the "list" extra, only when there are members,
	 * and starts the picker with request code 20.
	 */
	private void switchToContact(){
		Intent in = new Intent(this,ContactActivity.class);
		if (memberList != null && memberList.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (SimpleMemberEntity entity : memberList) {
				list.add(entity.phoneNumber);
			}
			in.putExtra("list", list);
		}
		startActivityForResult(in,20);
	}

	/**
	 * Request 10 is the member detail screen: on OK the list and check bar are hidden and the list
	 * is reloaded. Request 20 is the contact picker, and its "list" extra goes to addMembers.
	 * Cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK== resultCode){ 
			if (requestCode == 10) {
				mListView.setVisibility(View.GONE);
				mCheckLayout.setVisibility(View.GONE);
				getMemberList();
			} else if(requestCode == 20){
				mNoTraineeLayout.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<BaseMemberEntity> list = (ArrayList<BaseMemberEntity>) data.getSerializableExtra("list");
				if(list != null){
					addMembers(list);
				}
			}
		}
	}

	/**
	 * Positions count the header row when one is present, so position 0 is the form and is
	 * ignored, and every other position shifts down by one to index memberList. For example, a tap
	 * on position 2 opens memberList.get(1). The member's teamId is set before the entity is
	 * serialised, so the detail screen, started with request 10, receives it.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mFlag){
				mListView.setSelector(R.drawable.list_selector);
				mFlag = false;
			}else{
				if(mListView.getHeaderViewsCount() > 0){
					if(position == 0){
						return;
					}
					position --;
				}
				Intent i = new Intent(CourseDetailActivity.this,StudentDetailActivity.class);
				i.putExtra("teamId", mTeamId);
				i.putExtra("memberId", memberList.get(position).memberId);
				i.putExtra("memberName", memberList.get(position).memberName);
				i.putExtra("phoneNumber", memberList.get(position).phoneNumber);
				i.putExtra("type", memberListResp.type);
				i.putExtra("status", mType);
				memberList.get(position).teamId = mTeamId;
				i.putExtra("entity", (Serializable) memberList.get(position));
				startActivityForResult(i, 10);
				RopUtils.showInAnim(CourseDetailActivity.this);
			}
		}
	};
	
	/**
	 * Only logs the touch height and returns false, so the list still handles the event.
	 */
	View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View v, MotionEvent ev) {
			Log.v("HUPU","onTouch-->"+ev.getY());
			if(ev.getY() > 0 && ev.getY() < RopUtils.convertDipOrPx(getApplicationContext(), 70)){
			}
			return false;
		}
	};
	
	/**
	 * Focuses the name field and toggles the keyboard 50 ms later on mHandler, after the form has
	 * been shown; toggleSoftInput flips the keyboard, so it hides the keyboard if it was already
	 * open.
	 */
	private void showKeyboardByMenu() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mNameEt.requestFocus();
				mNameEt.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }, 50);
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mFinishBtn){
				showDialog();
			}
		}
	};
	
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
		}
		
	};
	/**
	 * Created during construction on the main thread, so its delayed runnables run on the UI
	 * thread.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Back first closes an open add form and consumes the key; otherwise the activity finishes
	 * with the exit animation, and the key is still passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mTraineeAdding){
				hideCreatingLayout();
				return true;
			}
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds the list it renders by reference; setMemberList swaps the reference without notifying,
	 * so callers call notifyDataSetChanged themselves.
	 */
	private class ListAdapter extends BaseAdapter{
		private ArrayList<SimpleMemberEntity> mMemberList = new ArrayList<SimpleMemberEntity>();
		
		public ListAdapter(ArrayList<SimpleMemberEntity> memberList){
			this.mMemberList = memberList;
		}
		
		public void setMemberList(ArrayList<SimpleMemberEntity> memberList){
			this.mMemberList = memberList;
		}
		
		public ArrayList<SimpleMemberEntity> getMemberList(){
			return mMemberList;
		}
		@Override
		public int getCount() {
			return mMemberList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through a ViewHolder, so the font is loaded from assets only when a
			// new row is inflated.
			final SimpleMemberEntity entity = mMemberList.get(position);
			ViewHolder item;
			if (convertView == null) {
				convertView = LayoutInflater.from( CourseDetailActivity.this).inflate(
						R.layout.course_detail_item, parent, false);
				item = new ViewHolder();
				item.name = (TextView) convertView
						.findViewById(R.id.name);
				item.tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
				item.period_num = (TextView) convertView.findViewById(R.id.period_num);
				
				item.call = (ImageView) convertView.findViewById(R.id.btn_call);
				item.user_iv = (CircleImageView) convertView.findViewById(R.id.user_iv);
				
				
				Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
				item.period_num.setTypeface(fontFace);
				
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			
			
			item.name.setText(entity.memberName);
			BaseImageLoader.setUrlDrawable(item.user_iv, entity.avatarUrl, CourseDetailActivity.this.getResources().getDrawable(R.drawable.default_avatar));
			// The reply's type picks the counter: 0 shows checkNum in red under the attended
			// label, and any other value shows lessonNum in blue under the remaining label.
			if(memberListResp.type == 0){
				item.tv_prompt.setText("已上课时");
				item.period_num.setText(""+entity.checkNum);
				item.period_num.setTextColor(getResources().getColor(R.color.res_red));
			}else{
				item.tv_prompt.setText("剩余课时");
				item.period_num.setText(""+entity.lessonNum);
				item.period_num.setTextColor(getResources().getColor(R.color.res_blue));
			}
			// While the add form is open, the call button only closes the form; otherwise it dials
			// the member straight away with ACTION_CALL.
			item.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(mTraineeAdding){
						hideCreatingLayout();
					}else{
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + entity.phoneNumber));
						startActivity(intent);
						onEvent(StatisticKey.EVENT_STUDENTLIST_DIAL);
					}
				}
			});
			return convertView;
		}
		
		/**
		 * item
		 */
		class ViewHolder{
			ImageView call;
			TextView name;
			public TextView period_num;
			TextView tv_prompt;
			CircleImageView user_iv;
			
		}
		
	}
	
	/**
	 * 添加item textview edittext的hint隐藏处理
	 */
	private class MyWatcher implements TextWatcher{
		/**
		 * WATCH_NAME selects the name field, and any other value is treated as the phone field.
		 */
		private int type;
		
		public MyWatcher(int type){
			this.type = type;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(type == WATCH_NAME){
				if(s.toString().trim().equals("")){
					mNameEt.setHint("学员姓名");
				}else{
					mNameEt.setHint("");
				}
			}else{
				if(s.toString().trim().equals("")){
					mPhoneEt.setHint("手机号码");
				}else{
					mPhoneEt.setHint("");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}

	/**
	 * Popup 1 rows: 1 opens the manual add form like add_trainee_by_own but without the type
	 * check, 2 opens the contact picker, and both then dismiss the popup. Row 11 calls miss() and
	 * returns before dismiss.
	 */
	@Override
	public void onTreatClick(int popId, int id) {
		switch (popId) {
		case 1:
			switch (id) {
			case 1:
				onEvent(StatisticKey.EVENT_STUDENTLIST_MANUALIMPORT_TOUCH);
				changeCreateLayout(true);
				mTraineeAdding = true;
				showKeyboardByMenu();
				onEvent(StatisticKey.EVENT_STUDENTLIST_ADD);
				break;
			case 2:
				onEvent(StatisticKey.EVENT_STUDENTLIST_PHONEBOOKIMPORT_TOUCH);
				switchToContact();
				break;
			case 11:
				menuWindow.miss();
				return;

			default:
				break;
			}
			menuWindow.dismiss();
			break;

		default:
			break;
		}
		
	}

}
