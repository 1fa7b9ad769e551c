/*
 * Lists a member's check-in card records page by page, with pull-down to reload and pull-up to
 * load more. The member arrives as a serialized MemberEntity in the intent, and its server id is
 * sent with the page number under tag 10150. pageNumber is shared state: pull-down resets it to 1
 * so the response replaces the adapter's data, later pages append, and it advances only when a
 * page returns items. Every response, success or failure, hides the loading overlay and ends the
 * refresh spinner half a second later.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.trainee.MemberCheckCardEntity;
import com.garremex.checkin.model.trainee.MemberCheckCardResp;
import com.garremex.db.MemberEntity;

/**
 *签到列表
 *
 */
public class StudentCheckinActivity extends XBaseActivity{
	
    PullToRefreshListView refreshList;
	private ListView listView;
	private TextView emptyView;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;

	private CheckinAdapter checkinAdapter;
	
	private long teamId;
	
	private long memberId;
	
	private String memberName;
	
	private MemberEntity member;

	/**
	 * Page to request next. It starts at 1 and, in onSuccess, grows only after a non-empty page,
	 * so pulling up at the end asks for the same page again.
	 */
	int pageNumber = 1;

	private final int pageSize = 10;
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_checkin);
		initViews();
		
	}

	private void initViews() {
		setOnClickListener(R.id.header_back_image);
		setOnClickListener(R.id.header_right_btn);
		mProgressDialog = ProgressDialog.show(this, "正在上传...", "请稍候...", true, false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.dismiss();
		// The intent must carry table_member; without it the following lines throw on a null
		// member.
		member = (MemberEntity) getIntent().getSerializableExtra("table_member");
		ILog.d("svmid-->" + member.getSvrMid());
		memberId = member.getSvrMid();
		// teamId defaults to 0 when the extra is absent.
		teamId = getIntent().getLongExtra("teamId", 0L);
		memberName = member.getMemberName();
		refreshList = (PullToRefreshListView) findViewById(R.id.lv_std_detail);
		listView = refreshList.getRefreshableView();
		
		// BOTH enables pull-down and pull-up, which go to the two methods of
		// CheckinRefreshListener.
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnRefreshListener(refreshListener);
		
		emptyView = (TextView) findViewById(R.id.tv_empty);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_layout);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_anim));
		
		checkinAdapter = new CheckinAdapter(this, this);
		// The header is added before setAdapter, which older ListView versions require. It leaves
		// a 17dp gap above the first row.
		listView.addHeaderView(createHeaderView());
		listView.setAdapter(checkinAdapter);
		
		requestCheckinList();
	}
	
	/**
	 * 创建一个header
	 * 
	 * @return
	 */
	private View createHeaderView() {
		// An empty TextView used only as a 17dp spacer.
		TextView headerView = new TextView(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				RopUtils.convertDipOrPx(this, 17)
				));
		
		return headerView;
	}
	
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new CheckinRefreshListener(this);
	
	Handler refreshHandler = new Handler();
	
	private Handler loadHandler = new Handler();
	/**
	 * Posts onRefreshComplete 500 ms later instead of calling it at once, and does nothing before
	 * refreshList is set.
	 */
	final void completeRefreshDelayed() {
		if(refreshList != null){
			loadHandler.postDelayed(new RefreshCompleteRunnable(this), 500);
		}
	}
	
	//隐藏加载动画
	private void hideLoadingAnimation() {
		// Acts only while the overlay is visible, so the fade-out plays once even though every
		// response calls this method.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
			loadingLayout.startAnimation(anim);
		}
	}
	
	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		switch (viewId) {
		case R.id.header_back_image:
			finish();
			RopUtils.showOutAnim(this);
			break;

		default:
			break;
		}
	}
	
	final void requestCheckinList() {
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("memberId", memberId);
		// The page size sent is always 10, and it pairs with pageNumber to choose the slice of
		// records.
		mParams.put("pageSize", 10 + "");
		mParams.put("pageNumber", pageNumber + "");
		mParams.put("v", "2.1.4");

		sendRequest(10150, mParams, false);
	}

	@Override
	public void onFailure(Throwable error, int tag) {
		super.onFailure(error, tag);
		// Failures also end the spinner and hide the overlay, so a failed request does not leave
		// the list refreshing.
		completeRefreshDelayed();
		hideLoadingAnimation();
	}

	@Override
	public void onSuccess(Object result, int tag) {
		super.onSuccess(result, tag);
		completeRefreshDelayed();
		hideLoadingAnimation();
		if (isFail(result)) {
			return;
		}

		switch (tag) {
		case 10150:
			MemberCheckCardResp rp = (MemberCheckCardResp) result;
			// Page 1 replaces the data, for example after a pull-down. Later pages append, and an
			// empty later page shows a no-more toast.
			if (pageNumber == 1) {
				checkinAdapter.setData(rp.memberCheckCardResponse);
			} else {
				checkinAdapter.addData(rp.memberCheckCardResponse);
				if (rp.memberCheckCardResponse.size() == 0) {
					showToast("没有更多了");
				}
			}
			
			// Checks the adapter's total rather than this page, so an empty later page keeps the
			// list visible.
			if (checkinAdapter.mListData.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// For example, page 1 with 10 rows moves pageNumber to 2, while an empty page 2 leaves
			// it at 2, so the next pull-up retries that page.
			if (rp.memberCheckCardResponse.size() > 0) {
				pageNumber++;
			}
			
			Log.v("HUPU", "resp.memberCheckCardResponse.size-->" + rp.memberCheckCardResponse);
			break;

		default:
			break;
		}
	}

	/** 课时卡列表：卡名、已排/总课时 */
	static class CheckinAdapter extends BaseListAdapter<MemberCheckCardEntity> {

		CheckinAdapter(StudentCheckinActivity activity, StudentCheckinActivity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cardText = convertView == null ? new TextView(mContext) : (TextView) convertView;
			MemberCheckCardEntity card = getItem(position);
			// A missing alreadyLessonNum counts as 0. For example, card "A" with none done and 20
			// total shows "A  0/20".
			cardText.setText(card.cardName + "  " + (card.alreadyLessonNum == null ? 0 : card.alreadyLessonNum.number) + "/"
					+ card.lessonTotalNum);
			return cardText;
		}
	}

	/** 下拉刷新第一页，上拉加载下一页 */
	static class CheckinRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final StudentCheckinActivity activity;

		CheckinRefreshListener(StudentCheckinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 1 before the request makes onSuccess replace the data rather than
			// append.
			activity.pageNumber = 1;
			activity.requestCheckinList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up reuses the current pageNumber, which onSuccess advanced after the last
			// non-empty page.
			activity.requestCheckinList();
		}
	}

	/** 收起刷新状态 */
	static class RefreshCompleteRunnable implements Runnable {
		private final StudentCheckinActivity activity;

		RefreshCompleteRunnable(StudentCheckinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshList.onRefreshComplete();
		}
	}
}
