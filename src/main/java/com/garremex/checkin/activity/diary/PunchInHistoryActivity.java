/*
 * Shows the coach's check-in history in a pull-to-refresh list, 20 per page, with long press to
 * delete. Pull down reloads page 1 and replaces the list. Pull up asks for pageNumber+1 and
 * appends, skipping diaryIds already shown; pageNumber moves on only when that page is not empty.
 * A long press opens a confirm dialog, and a successful delete removes the entry from the list. A
 * loading mask covers the screen until 750 ms after each list response, then fades out.
 */
package com.garremex.checkin.activity.diary;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.GetDiaryListResp;
import com.garremex.checkin.model.diary.SimpleDiaryEntity;

import java.util.ArrayList;
import java.util.List;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.pridatra.base.BaseImageLoader;
import android.os.Message;

public class PunchInHistoryActivity extends XBaseActivity {

	private PullToRefreshListView refreshList;
	ImageView loadingImage;
	private ListView listView;
	LayoutInflater inflater;

	DiaryHistoryAdapter diaryAdapter;

	PopupWindow popupWindow;
	View maskPanel;
	int pageNumber = 1;
	boolean loadingMore = false;
	/**
	 * diaryIds mirrors the ids in diaries and is used to drop duplicates when pages overlap.
	 */
	List<Integer> diaryIds = new ArrayList<Integer>();
	ArrayList<SimpleDiaryEntity> diaries = new ArrayList<SimpleDiaryEntity>();

	/**
	 * Set by a row's long press; read by deleteDiary and by the delete success case.
	 */
	SimpleDiaryEntity pendingDelete;
	Dialog deleteDialog;

	final void hideMask() {
		if (maskPanel.getVisibility() == View.VISIBLE) {
			maskPanel.setVisibility(View.GONE);
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_fadeout_slow);
			maskPanel.startAnimation(fadeOut);
			// When the fade ends, the listener stops the loading spinner.
			fadeOut.setAnimationListener(new HistoryMaskHideListener(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_history);
		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		setOnClickListener(R.id.btn_left);

		refreshList = (PullToRefreshListView) findViewById(R.id.refreshList);
		refreshList.setOnRefreshListener(refreshListener);

		View emptyView = inflater.inflate(R.layout.empty_list_view, null);
		TextView empty = (TextView) emptyView.findViewById(R.id.tvHint);
		empty.setText("您还没有打卡记录哦！");
		empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_default_record, 0, 0);
		listView = (ListView) refreshList.getRefreshableView();
		if (diaryAdapter == null) {
			diaryAdapter = new DiaryHistoryAdapter(this, this);
		}
		listView.setAdapter(diaryAdapter);
		
		refreshList.setEmptyView(emptyView);

		// The request is sent before the mask is looked up, but the response callback runs later,
		// after this method returns.
		loadDiaryPage(1);

		maskPanel = findViewById(R.id.maskPanel);
		loadingImage = (ImageView) findViewById(R.id.imVwLoading);
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading));
	}

	final void loadDiaryPage(int pageNo) {
		initParam();
		mParams.put("v", "2.0.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		// Page number starting at 1; pull up passes pageNumber+1.
		mParams.put("pageNumber", pageNo);
		mParams.put("type", "2");
		mParams.put("pageSize", "20");
		sendRequest(10123, mParams, false);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new HistoryRefreshListener(this);


	/**
	 * Called on every response and failure so the pull indicator always resets.
	 */
	final void stopRefresh() {
		if (refreshList != null) {
			refreshList.onRefreshComplete();
		}
	}

	public void deleteDiary() {
		initParam();
		mParams.put("v", "3.0");
		mParams.put("diaryId", pendingDelete.diaryId);
		sendRequest(10041, mParams, false);
	}

	public void showDeleteDialog() {
		deleteDialog = new Dialog(this, R.style.commentDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_alert_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.tvContent);
		message.setText("确定删除吗?");
		view.findViewById(R.id.btnClose).setOnClickListener(dialogClickListener);
		view.findViewById(R.id.btnConfirm).setOnClickListener(dialogClickListener);
		deleteDialog.setContentView(view);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();
	}

	private View.OnClickListener dialogClickListener = new DeleteDialogClickListener(this);

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_left:
			finish();
			RopUtils.showOutAnim(this);
			break;
		}
	}

	@Override
	public void onFailure(Throwable error, int requestType) {
		super.onFailure(error, requestType);
		stopRefresh();
		// Resetting this keeps a failed load-more from being counted as a later success.
		loadingMore = false;
	}

	@Override
	public void onSuccess(Object result, int requestType) {
		stopRefresh();
		switch (requestType) {
		case 10123:
			GetDiaryListResp resp = (GetDiaryListResp) result;
			// Queued after every list response; hideMask does nothing once the mask is gone.
			uiHandler.sendEmptyMessageDelayed(0, 750);
			if (!resp.diaryResponseList.isEmpty()) {
				// Example: with pageNumber 2, a pull up requests page 3, and a non-empty reply
				// sets pageNumber to 3.
				if (loadingMore) {
					pageNumber++;
					loadingMore = false;
				} else {
					// A fresh load starts over, so new rows replace the old ones.
					pageNumber = 1;
					diaries.clear();
					diaryIds.clear();
				}
				for (SimpleDiaryEntity e : resp.diaryResponseList) {

					if (!diaryIds.contains(e.diaryId)) {
						diaries.add(e);
						diaryIds.add(e.diaryId);
					}
				}
				diaryAdapter.setData(diaries);
			} else {
				// An empty refresh clears the list so the empty view shows; an empty load-more
				// keeps the rows and pageNumber.
				if (!loadingMore) {
					diaries.clear();
					diaryIds.clear();
				}
				loadingMore = false;
				diaryAdapter.setData(diaries);
				showToast("没有更多内容");
			}
			break;
		case 10041:
			// Removes the long-pressed entry locally once the server reports success.
			diaries.remove(pendingDelete);
			diaryAdapter.setData(diaries);
			break;
		}
	}

	Handler uiHandler = new HistoryHandler(this);
	

	/**
	 * 删除确认框：确定则删除该条打卡
	 */
	static class DeleteDialogClickListener implements View.OnClickListener {
		private final PunchInHistoryActivity activity;

		DeleteDialogClickListener(PunchInHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnConfirm) {
				activity.deleteDiary();
			}
			// Closes the dialog whichever button was pressed.
			activity.deleteDialog.dismiss();
		}
	}

	/**
	 * 打卡历史列表，长按删除
	 */
	static class DiaryHistoryAdapter extends BaseAdapter {
		private final PunchInHistoryActivity activity;
		private ArrayList<SimpleDiaryEntity> items = new ArrayList<SimpleDiaryEntity>();

		DiaryHistoryAdapter(PunchInHistoryActivity activity, android.content.Context context) {
			this.activity = activity;
		}

		void setData(ArrayList<SimpleDiaryEntity> list) {
			items = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SimpleDiaryEntity getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses diaryId as the row id.
			return items.get(position).diaryId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.inflater.inflate(R.layout.diary_history_item, parent, false);
			}
			final SimpleDiaryEntity diary = items.get(position);
			((TextView) convertView.findViewById(R.id.history_time)).setText(diary.createTime);
			ImageView image = (ImageView) convertView.findViewById(R.id.history_image);
			BaseImageLoader.setUrlDrawable(image, diary.imageUrl);
			// Set again on every bind so a reused row captures its current diary.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					activity.pendingDelete = diary;
					activity.showDeleteDialog();
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * 列表加载后收起遮罩
	 */
	static class HistoryHandler extends Handler {
		private final PunchInHistoryActivity activity;

		HistoryHandler(PunchInHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!activity.isFinishing()) {
				activity.hideMask();
			}
		}
	}

	/**
	 * 遮罩淡出后停止加载动画
	 */
	static class HistoryMaskHideListener implements Animation.AnimationListener {
		private final PunchInHistoryActivity activity;

		HistoryMaskHideListener(PunchInHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.loadingImage.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 下拉刷新第一页，上拉加载下一页
	 */
	static class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final PunchInHistoryActivity activity;

		HistoryRefreshListener(PunchInHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing the flag makes the response replace the list instead of appending to it.
			activity.loadingMore = false;
			activity.loadDiaryPage(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The flag tells onSuccess to append and advance pageNumber.
			activity.loadingMore = true;
			activity.loadDiaryPage(activity.pageNumber + 1);
		}
	}
}
