/*
 * Shows a paged list of system messages loaded by request 10046, 20 per page. Pull-down reloads
 * page 1, and pull-up asks for pageNumber, which moves forward only after a non-empty page.
 * Clearing asks for confirmation, sends 10134 and, on success, reloads page 1. A type 0 message
 * opens RedPackageActivity for result 10, and an OK return reloads the page that message sat on
 * (lastPage) with loadingMore set, so onSuccess overwrites those rows in place. A loading layer
 * shown at start is hidden 750 ms after a refresh completes, and each success completes the
 * refresh 500 ms later. A non-empty "push_url" extra also opens that address in a web view on top.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.net.http.PanResponseHandler;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.diary.WebViewCommonActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.money.GetMsgListResp;
import com.garremex.checkin.model.money.SimpleRedPackageEntity;
import com.garremex.checkin.model.team.SimpleResp;

import java.util.ArrayList;

public class SystemMsgActivity extends XBaseActivity {
	private PullToRefreshListView pullListView;
	private ListView listView;
	private SystemMsgAdapter msgAdapter;
	private TextView emptyText;
	private TextView clearButton;
	private View footerView;
	private ArrayList<SimpleRedPackageEntity> msgList;
	/**
	 * True while lastPage is being reloaded after a red package screen returns. It makes onSuccess
	 * replace rows instead of paging, and it is reset after that reply or after a clear.
	 */
	private boolean loadingMore;
	/**
	 * Next page to request, counted from 1. It is reset to 1 by pull-down and by a successful
	 * clear.
	 */
	int pageNumber = 1;
	private View loadingLayout;
	ImageView loadingIcon;

	private String pushUrl;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list_view);
		initData();
	}

	private void initData() {
		pushUrl = getIntent().getStringExtra("push_url");

		setOnClickListener(R.id.head_item_right);
		setOnClickListener(R.id.right_btn);

		pullListView = (PullToRefreshListView) findViewById(R.id.mypullListView);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingIcon = (ImageView)findViewById(R.id.img_loading);
		// The spinner starts at once and keeps going until hideLoading runs after a refresh
		// completes.
		Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		loadingIcon.startAnimation(loadingAnim);

		listView = (ListView) pullListView.getRefreshableView();
		emptyText = (TextView) findViewById(R.id.empty_text);
		clearButton = (TextView) findViewById(R.id.right_btn);

		// Becomes the pull list's empty view after the first successful page reply.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		msgAdapter = new SystemMsgAdapter(this, this);
		listView.setAdapter(msgAdapter);
		pullListView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

		if (!RopUtils.isNetEnabled(this)) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			// Offline, no request is sent and only the empty text is shown.
			loadMessages(pageNumber);
		}
		ILog.d("11111111111111111.........................."+pushUrl);
		// Opens the pushed message after the list load has already been sent, so the list is
		// loading underneath.
		if (pushUrl != null&&!pushUrl.equals("")) { // 跳到消息详情
			ILog.d("22222222222222222222..........................");
			Intent infoIntent = new Intent(this, WebViewCommonActivity.class);
			infoIntent.putExtra("title", "消息详情");
			infoIntent.putExtra("url", pushUrl);
			startActivity(infoIntent);
			RopUtils.showInAnim(this);
		}
	}

	/**
	 * Sent as the page size and also used to map a tapped row to its page.
	 */
	private final int pageSize = 20;

	/**
	 * The parameter shadows the field. Callers pass either 1 or the current pageNumber, and both
	 * numbers travel as strings.
	 */
	final void loadMessages(int pageNumber) {
		initParam();
		mParams.put("v", "2.1.2");
		mParams.put("pageNumber", pageNumber + "");
		mParams.put("pageSize", pageSize + "");
		sendRequest(new PanResponseHandler(this, 10046), mParams, false);
	}

	/**
	 * The reply is handled under 10134 in onSuccess, which also closes the confirm dialog.
	 */
	final void clearMessages() {
		initParam();
		mParams.put("v", "2.1.2");
		sendRequest(new PanResponseHandler(this, 10134), mParams, false);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullRefreshListener(this);

	Dialog clearDialog;

	private void showClearDialog() {
		clearDialog = new Dialog(this, R.style.Custom_Dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.jy_dialog, null);
		TextView contentText = (TextView) dialogView.findViewById(R.id.dialog_content_text);
		contentText.setText("确定清空所有消息吗?");
		dialogView.findViewById(R.id.jy_btn_cancel).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.jy_btn_ok).setOnClickListener(clickListener);
		clearDialog.setContentView(dialogView);
		clearDialog.setCanceledOnTouchOutside(true);
		clearDialog.show();
	}

	/**
	 * Ends the pull indicator. If the loading layer is still up, message 0 is posted 750 ms later,
	 * and MsgHandlerCallback then calls hideLoading.
	 */
	final void onRefreshComplete() {
		if (pullListView != null) {
			pullListView.onRefreshComplete();
		}
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessageDelayed(0, 750);
		}
	}

	private void stopRefreshDelayed() {
		// Success replies end the refresh after this 500 ms delay. Failures end it at once.
		handler.postDelayed(new DelayedRefreshTask(this), 500);
	}

	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		switch (viewId) {
		case R.id.head_item_right:
			setResult(RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.right_btn:
			showClearDialog();
			break;
		default:
			break;
		}
	}

	View.OnClickListener clickListener = new MsgClickListener(this);

	@Override
	public void onFailure(Throwable e, int requestCode) {
		onRefreshComplete();
		super.onFailure(e, requestCode);
	}

	@Override
	public void onSuccess(Object result, int requestCode) {
		super.onSuccess(result, requestCode);
		stopRefreshDelayed();
		if (!isFail(result)) {
			if (10046 == requestCode) {
				GetMsgListResp resp = (GetMsgListResp) result;
				// Normal paging: page 1 replaces the list, and later pages are appended to
				// msgList.
				if (!loadingMore) {
					if (pageNumber == 1) {
						msgList = resp.transactionList;
						msgAdapter.setData(resp.transactionList);
						// Pull-up is enabled only when page 1 has rows. An empty first page leaves
						// the mode as it was.
						if (resp.transactionList.size() > 0) {
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					} else {
						msgList.addAll(resp.transactionList);
						msgAdapter.setData(msgList);
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						if (resp.transactionList.size() == 0) {
							showToast("没有更多了");
						}
					}
					// The page moves forward only on a non-empty reply. For example, after page 2
					// returns 20 rows the next pull-up asks for page 3, but an empty page 2 is
					// asked for again.
					if (resp.transactionList.size() > 0) {
						pageNumber++;
					}
					pullListView.setEmptyView(footerView);
					msgAdapter.notifyDataSetChanged();
					// Clear is only enabled while the adapter holds rows.
					if (msgAdapter.mListData.size() > 0) {
						clearButton.setEnabled(true);
					} else {
						clearButton.setEnabled(false);
					}
				} else {
					// Overwrites the reloaded page in place, at indices (lastPage-1)*20 up to that
					// start plus the reply size. For example, lastPage 2 with 20 rows overwrites
					// indices 20 to 39. Those indices must already exist in mListData.
					if (msgAdapter.mListData != null && msgAdapter.mListData.size() > 0 && resp.transactionList != null && resp.transactionList.size() > 0) {
						int indexPointer = 0;
						for (int i = (lastPage - 1) * 20; i < (lastPage - 1) * 20 + resp.transactionList.size(); i++) {
							msgAdapter.mListData.set(i, resp.transactionList.get(indexPointer));
							indexPointer++;
						}
					}
					msgAdapter.notifyDataSetChanged();
					loadingMore = false;
				}
			} else if (10134 == requestCode) {
				SimpleResp resp = (SimpleResp) result;
				// Flag 0 counts as success: paging is reset, page 1 is reloaded and the dialog is
				// closed. Any other flag shows the server's message and keeps the dialog open.
				if (resp.flag == 0) {
					loadingMore = false;
					pageNumber = 1;
					loadMessages(1);
					showToast("清空成功");
					if (clearDialog != null) {
						clearDialog.cancel();
					}
				} else {
					showToast(resp.msg);
				}
			}
		}
	}

	/**
	 * Page of the last tapped red package message, set by MsgItemClickListener before it starts
	 * the activity.
	 */
	int lastPage = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK return from the red package screen (request 10) reloads its page. Other
		// results change nothing.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			loadingMore = true;
			loadMessages(lastPage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sets RESULT_OK, just as the header button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every message, whatever its what value, leads to hideLoading.
	 */
	Handler handler = new MsgHandlerCallback(this);
	AdapterView.OnItemClickListener itemClickListener = new MsgItemClickListener(this);

	final void hideLoading() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
			loadingLayout.startAnimation(hideAnimation);
			hideAnimation.setAnimationListener(new HideAnimationListener(this));
		}
	}

	/** 消息列表：标题和内容 */
	static class SystemMsgAdapter extends BaseListAdapter<SimpleRedPackageEntity> {

		/**
		 * Only the context is handed to the base adapter. The first argument is not stored.
		 */
		SystemMsgAdapter(SystemMsgActivity activity, SystemMsgActivity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView msgText = convertView == null ? new TextView(mContext) : (TextView) convertView;
			SimpleRedPackageEntity msg = getItem(position);
			// Each row is a plain TextView with the title on the first line and the content on the
			// second.
			msgText.setText(msg.title + "\n" + msg.content);
			return msgText;
		}
	}

	/** 下拉刷新第一页，上拉加载下一页 */
	static class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final SystemMsgActivity activity;

		PullRefreshListener(SystemMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.pageNumber = 1;
			activity.loadMessages(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Requests the current pageNumber, which onSuccess already moved past the last
			// non-empty page.
			activity.loadMessages(activity.pageNumber);
		}
	}

	/** 清空消息对话框的确定、取消 */
	static class MsgClickListener implements View.OnClickListener {
		private final SystemMsgActivity activity;

		MsgClickListener(SystemMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// OK sends the clear request, and the dialog stays open until a successful reply
			// cancels it. Any other button just cancels it.
			if (v.getId() == R.id.jy_btn_ok) {
				activity.clearMessages();
			} else {
				activity.clearDialog.cancel();
			}
		}
	}

	/** 0：收起加载层 */
	static class MsgHandlerCallback extends Handler {
		private final SystemMsgActivity activity;

		MsgHandlerCallback(SystemMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.hideLoading();
		}
	}

	/** 红包消息去拆红包(返回后刷新所在页)，公告消息看详情 */
	static class MsgItemClickListener implements AdapterView.OnItemClickListener {
		private final SystemMsgActivity activity;

		MsgItemClickListener(SystemMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SimpleRedPackageEntity msg = activity.msgAdapter.getItem(position);
			// Type 0 opens the red package screen, and type 3 opens a detail view with the title
			// and content. Other types do nothing on tap.
			if (msg.type == 0) {
				Intent intent = new Intent(activity, RedPackageActivity.class);
				intent.putExtra("num", msg.price);
				intent.putExtra("status", msg.status);
				intent.putExtra("mid", msg.id);
				// The page holding the tapped row. For example, position 25 gives 25 / 20 + 1 = 2.
				activity.lastPage = position / activity.pageSize + 1;
				activity.startActivityForResult(intent, 10);
				RopUtils.showInAnim(activity);
			} else if (msg.type == 3) {
				Intent intent = new Intent(activity, AboutUsActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("title", msg.title);
				intent.putExtra("content", msg.content);
				activity.startActivity(intent);
				RopUtils.showInAnim(activity);
			}
		}
	}

	/** 刷新结束 */
	static class DelayedRefreshTask implements Runnable {
		private final SystemMsgActivity activity;

		DelayedRefreshTask(SystemMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.onRefreshComplete();
		}
	}

	/** 加载层收起动画结束 */
	static class HideAnimationListener implements AnimationListener {
		private final SystemMsgActivity activity;

		HideAnimationListener(SystemMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.loadingLayout.setVisibility(View.GONE);
		}
	}
}
