/*
 * Shows a team's group text-message history in a pull-to-refresh list and lets the user send one
 * new message to the whole team. onCreate reads the teamId extra and asks for the team detail
 * (request 10061). onSuccess stores the reply in mEntity, builds the signature footer through
 * getEnd, and fills smsEntities for ListAdapter. Pulling down fetches older pages (10063) using
 * pageNumber. Sending (10062) posts the typed text plus the signature, and its reply refills the
 * list the same way a detail reply does. checkItemHeight stretches the footer so short lists fill
 * the list height, and a layout listener collapses the footer while the keyboard is up.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.SMSEntity;
import com.garremex.checkin.model.team.SMSHistoryList;
import com.garremex.checkin.model.team.TeamSMSDetailEntity;

import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

/**
 * 短信详情页面
 */
@SuppressLint("NewApi")
public class SMSActivity extends XBaseActivity{
	private XListView mLv;
	private ListAdapter adapter;
	private TextView tv_alert,tv_sms_send,tv_remaining;
	/**
	 * Single list instance handed to the adapter by reference, so add() calls here change the
	 * adapter's data, but setSmsEntities must still be called to notify the list.
	 */
	private ArrayList<SMSEntity> smsEntities = new ArrayList<SMSEntity>();
	
	private TextView tv_sms_end;
	private EditText et_sms;
	private LinearLayout layout;
	private ViewGroup.LayoutParams params;
	private TeamSMSDetailEntity mEntity;
	private int teamId;
	private int blue;
	/**
	 * lvHeight and footHeight are captured inside checkItemHeight once they are non-zero;
	 * textHeight is the single-line height of et_sms, taken on the first text change.
	 */
	private int lvHeight,lvItemHeight,footHeight,textHeight;
	/**
	 * Inflated footer that holds tv_sms_end and layout; null until addFoot runs.
	 */
	private View view;
	/**
	 * Character budget for the counter: with 10 characters typed, tv_remaining shows 99 - 10 = 89.
	 */
	private int textSize = 99;
	private static final String PAGE_SIZE = "30";
	/**
	 * Next history page to request; page 1 arrives with the detail or send reply, so this starts
	 * at 2 and is reset to 2 on those replies.
	 */
	private int pageNumber = 2;
	/**
	 * Start offsets inside the signature text: index[0] for the name and index[1] for the phone,
	 * written by getEnd and read by addLight.
	 */
	private int index[] = new int[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sms);
		// Views and the adapter are set up before the request goes out, so the reply handler finds
		// them ready.
		initView();
		teamId = getIntent().getIntExtra("teamId", 0);
		getTeamSMSDetail();
	}

	private void initView() {
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		tv_remaining = (TextView) findViewById(R.id.tv_remaining);
		tv_sms_send =  (TextView) findViewById(R.id.tv_sms_send);
		mLv = (XListView) findViewById(R.id.lv);
		mLv.setXListViewListener(refreshListener);
		mLv.setOnScrollListener(scrollListener);
		// Pull-up loading stays off, so the scroll listener never starts a load-more; older
		// messages come only from pull-down refresh.
		mLv.setPullLoadEnable(false);
		// Returns false so the list still scrolls; a drag whose y coordinate is above 800 also
		// hides the keyboard.
		mLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(event.getY()>800){
						hideKeyboard(et_sms);
					}
				}
				return false;
			}
		});
		// addFoot assigns tv_sms_end, so it must run before the watcher below is attached to it.
		addFoot();
		adapter = new ListAdapter();
		mLv.setAdapter(adapter);
		et_sms = (EditText) findViewById(R.id.et_sms);
		// Consuming Enter keeps the key from reaching the field, so a hardware Enter inserts no
		// line break.
		et_sms.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Re-applies the blue spans each time the signature text is set.
		tv_sms_end.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				addLight(s);
			}
		});
		et_sms.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// More than one line switches the field to wrap-content height (-2); one line
				// restores the height saved on the first call.
				ViewGroup.LayoutParams params = et_sms.getLayoutParams();
				if(textHeight == 0 ){
					textHeight = params.height;
				}
				if(et_sms.getLineCount() > 1){
					params.height =  -2;
					et_sms.setLayoutParams(params);
				}else{
					params.height = textHeight;
					et_sms.setLayoutParams(params);
				}
				
				if(s.toString().length() == 0){
					tv_remaining.setVisibility(View.GONE);
				}else{
					tv_remaining.setVisibility(View.VISIBLE);
				}
				
				// The counter is recomputed from the field's full text, not from this change's
				// count.
				int lenght = textSize-et_sms.getText().toString().length();
				tv_remaining.setText(""+lenght);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		final View v = findViewById(R.id.layout);
		v.getViewTreeObserver().
				addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					// True while the footer is shown (keyboard last seen hidden); it starts false,
					// so the first layout pass with no keyboard shows the footer and sizes it.
					private boolean isVisible;

					@Override
					public void onGlobalLayout() {
						int heightDiff = v.getRootView().getHeight()- v.getHeight();
						// a large height difference means the soft keyboard is shown
						if (heightDiff > 100) {
							if (isVisible) {
								onEvent(StatisticKey.EVENT_GROUPMESSAGE_TEXTBOX_FOCUS);
								isVisible = false;
								
								if(view != null){
									view.setVisibility(View.GONE);
									// Collapses the footer area to zero height while keeping its
									// original width from params.
									layout.setLayoutParams(new LinearLayout.LayoutParams(params.width, 0));
								}
							}
						} else if (heightDiff < 100) {
							if (!isVisible) {
								isVisible = true;
								if(view != null){
									view.setVisibility(View.VISIBLE);
									// The footer's stretch height depends on the rows, so it is
									// recomputed when the footer reappears.
									checkItemHeight();
								}
							}
						}
					}
				});
		setOnClickListener(R.id.btn_cancel);
		setOnClickListener(R.id.tv_sms_send);
		// Read once here and reused by addLight for every highlight span.
		blue = getResources().getColor(R.color.res_blue);
	}

	/**
	 * 高亮显示签名中的机构名、姓名和电话
	 * 
	 * @param s
	 */
	protected void addLight(Editable s) {
		// The org name always starts at offset 0 because getEnd writes it first; mEntity is
		// already set, since this only runs after onSuccess sets the signature text.
		if(!"私教".equals(mEntity.orgName) && mEntity.orgName!= null){
			final ForegroundColorSpan span = new ForegroundColorSpan(blue);
			s.setSpan(span, 0, mEntity.orgName.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		if(!"".equals(mEntity.name) && mEntity.name!= null){
			final ForegroundColorSpan span = new ForegroundColorSpan(blue);
			// The range comes from the offset getEnd recorded. getEnd finishes before setText, so
			// the offsets are current when this watcher fires.
			s.setSpan(span, index[0], index[0] + mEntity.name.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		if(!"".equals(mEntity.phoneNumber) && mEntity.phoneNumber!=null){
			final ForegroundColorSpan span = new ForegroundColorSpan(blue);
			s.setSpan(span, index[1], index[1] + mEntity.phoneNumber.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
	
	/**
	 * 给某班群发送短信
	 */
	private void sendSMSToGroup(){
		// Uses the same page size and page 1 as the detail request, so the reply is handled
		// together with 10061 and refreshes the whole list.
		initParam();
		mParams.put("v", "1.3.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("content", getMessageContent());
		mParams.put("teamId", teamId);
		mParams.put("pageSize", PAGE_SIZE);
		mParams.put("pageNumber", "1");
		sendRequest(10062, mParams, false);
	}
	
	/**
	 * 拼装短信正文
	 */
	private String getMessageContent(){
		// Typed text "hi" with signature S gives "hi (短信来自于:S) ".
		StringBuffer buffer = new StringBuffer();
		buffer.append(et_sms.getText().toString());
		buffer.append(" (短信来自于:");
		buffer.append(tv_sms_end.getText().toString()+") ");
		return buffer.toString();
	}
	
	/**
	 * 获取班级群发短信详情
	 */
	private void getTeamSMSDetail(){
		initParam();
		mParams.put("v", "1.3.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("teamId", teamId);
		mParams.put("pageSize", PAGE_SIZE);
		mParams.put("pageNumber", "1");
		sendRequest(10061, mParams, false);
	}
	
	/**
	 * 获取历史短信
	 */
	private void getTeamSMSMore(){
		initParam();
		mParams.put("v", "1.3.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("teamId", teamId);
		mParams.put("pageSize", PAGE_SIZE);
		mParams.put("pageNumber", String.valueOf(pageNumber));
		sendRequest(10063, mParams, false);
	}
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_cancel:
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.tv_sms_send:
			// Sends only non-blank text, and only after the detail has loaded with status 1. The
			// local entry stamped with the current time shows at once, until the send reply
			// replaces the list.
			if(!"".equals(et_sms.getText().toString().trim()) && mEntity != null && mEntity.status ==1){
				sendSMSToGroup();
				smsEntities.add(new SMSEntity(et_sms.getText().toString(),DateUtil.formatDate(new Date(), DateUtil.DateFormat.YYMMDDHHMMSS)));
				adapter.setSmsEntities(smsEntities);
			}
			// The field is cleared and the keyboard hidden even when nothing was sent.
			et_sms.getText().clear();
			hideKeyboard(et_sms);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加FootView
	 */
	private void addFoot(){
		// The footer's inner layout params are saved in params as the original size that
		// checkItemHeight restores when rows overflow.
		view = LayoutInflater.from(this).inflate(R.layout.item_sms_foot, null, false);
		tv_sms_end = (TextView) view.findViewById(R.id.tv_sms_end);
		tv_sms_end.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				addLight(s);
			}
		});
		layout = (LinearLayout) view.findViewById(R.id.layout);
		params = layout.getLayoutParams();
		mLv.addFooterView(view);
	}
	
	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// Stops both refresh indicators for every reply, before any failure check can return
		// early.
		resetListView();
		super.onSuccess(obj, reqType);
		if(isFail(obj))return;
		if(10061 == reqType || 10062 == reqType){
			mEntity = (TeamSMSDetailEntity) obj;
			// Status 0 disables sending; any other value enables it.
			if(mEntity.status == 0){//已经失效
				tv_sms_send.setEnabled(false);
			}else{
				tv_sms_send.setEnabled(true);
			}
			tv_sms_end.setText(getEnd());
			smsEntities.clear();
			// A fresh first page means the next history request starts again at page 2.
			pageNumber = 2;
			// Inserting each item at index 0 reverses the server order.
			for(SMSEntity smsEntity : mEntity.smsList){
				smsEntities.add(0,smsEntity);
			}
			adapter.setSmsEntities(smsEntities);
			tv_alert.setText(mEntity.alert);
			checkItemHeight();
		}else if(10063 == reqType){
			SMSHistoryList entity = (SMSHistoryList) obj;
			// An empty page leaves pageNumber unchanged, so the next pull asks for the same page
			// again.
			if(entity.list.size() != 0){
				pageNumber ++;
				for(SMSEntity smsEntity : entity.list){
					smsEntities.add(0,smsEntity);
				}
				adapter.setSmsEntities(smsEntities);
				// Scrolling to the count of inserted items lands on the first message that was
				// shown before the insert.
				mLv.smoothScrollToPosition(entity.list.size());
			}else{
				showToast("已经没有更多的历史短信");
			}
		}
	}
	
	/**
	 * 判断条目高度
	 */
	private void checkItemHeight(){
		// Each row is measured by inflating it afresh through getView, plus the divider height. If
		// rows and footer fit in the list, the footer takes the rest: lvHeight 1000, footHeight
		// 200 and rows 300 give 800 > 300, so the footer becomes 700. Otherwise the original
		// params are restored.
		lvItemHeight = 0;
		// While both values are 0, for example before the first layout, they are read again on
		// every call until real sizes appear.
		if(footHeight == 0 && lvHeight == 0){
			footHeight = layout.getHeight();
			lvHeight = mLv.getHeight();
		}
		for(int i=0;i <adapter.getCount();i++){
			View v= adapter.getView(i, null, mLv);
			v.measure(0, 0);
			int height = v.getMeasuredHeight()+mLv.getDividerHeight();
			lvItemHeight +=height;
		}
		if((lvHeight-footHeight)>lvItemHeight){
			setFootViewHeight(lvHeight - lvItemHeight);
		}else{
			layout.setLayoutParams(params);
		}
		
	}
	
	/**
	 * 设置foot高度
	 * @param height
	 */
	private void setFootViewHeight(int height){
		// The footer is set to full width with the computed height.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
	}
	
	class ListAdapter extends BaseAdapter{
		private ArrayList<SMSEntity> smsEntities = new ArrayList<SMSEntity>();
		
		public ArrayList<SMSEntity> getSmsEntities() {
			return smsEntities;
		}

		/**
		 * Stores the given list itself, not a copy, then refreshes the list view.
		 */
		public void setSmsEntities(ArrayList<SMSEntity> smsEntities) {
			this.smsEntities = smsEntities;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return smsEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return smsEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(SMSActivity.this).inflate(R.layout.item_sms_content, parent,false);
				holder = new ViewHolder();
				holder.sms_content = (TextView) convertView.findViewById(R.id.tv_sms_content);
				holder.sms_date = (TextView) convertView.findViewById(R.id.tv_sms_date);
				holder.sms_state = (TextView) convertView.findViewById(R.id.tv_sms_state);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			SMSEntity entity = smsEntities.get(position);
			holder.sms_content.setText(entity.content);
			// createTime is parsed by DateUtil and shown in the MMDD_HHMM format.
			holder.sms_date.setText(DateUtil.formatDate(DateUtil.getDate(entity.createTime), DateUtil.DateFormat.MMDD_HHMM));
			// Three row states: a null msg hides the state text and shows ll; an empty msg hides
			// both; any other msg shows the text and hides ll.
			if("".equals(entity.msg) || entity.msg== null){
				
				if("".equals(entity.msg) && entity.msg != null){//服务器返回短信为空字符串
					holder.sms_state.setVisibility(View.GONE);
					holder.ll.setVisibility(View.GONE);
				}else{
					holder.sms_state.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);	
				}
				
			}else{
				holder.sms_state.setText(entity.msg);
				holder.sms_state.setVisibility(View.VISIBLE);
				holder.ll.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder {
			public TextView sms_content,sms_date,sms_state;
			public LinearLayout ll;
		}
		
	}
	
	/**
	 * 获取签名
	 */
	public String getEnd(){
		// Org "A", name "B" and phone "123" give "A俱乐部—B教练123", with index[0] = 5 and index[1] =
		// 8. A field that is skipped leaves its index untouched.
		StringBuffer buffer = new StringBuffer();
		if(!"私教".equals(mEntity.orgName) && !"".equals(mEntity.orgName) &&  mEntity.orgName!=null){
			buffer.append(mEntity.orgName+"俱乐部—");
		}
		if(!"".equals(mEntity.name) &&  mEntity.name!=null){
			index[0] = buffer.length();
			buffer.append(mEntity.name);
		}
		buffer.append("教练");
		if(!"".equals(mEntity.phoneNumber) && mEntity.phoneNumber !=null){
			index[1] = buffer.length();
			buffer.append(mEntity.phoneNumber);
		}
		return buffer.toString();
	}
	
	@Override
	public void hideKeyboard(EditText view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so it works only while that field is attached.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * 滚动事件监听
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load-more starts only when the list is idle, the last row is visible and
			// pull-loading is enabled.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == (view.getCount() -1)) {
					if(mLv.getPullLoadEnable()){
						mLv.startLoadMore();
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int ltotalItemCount) {
			
		}
	};
	
	/**
	 * 下滑刷新事件监听
	 */
	XListView.IXListViewListener refreshListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Without a network, the header spinner is stopped and a toast is shown instead of a
			// request.
			if(!RopUtils.isNetEnabled(SMSActivity.this)){
				resetListView();
				showToast("网络不可用");
				return;
			}
			getTeamSMSMore();
		}
		
		@Override
		public void onLoadMore() {
		}
	};
	
	/**
	 * 还原ListView相关属性
	 */
	private void resetListView(){
		// Both indicators are stopped together, because the caller may not know which one is
		// running.
		mLv.stopRefresh();
		mLv.stopLoadMore();
	}
	
}
