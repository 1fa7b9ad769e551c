/*
 * Shows the coach's cards as a grid inside the header of a pull-to-refresh list, fetched 20 per
 * page by request 10149. The list's own adapter holds one empty placeholder row, so everything
 * visible lives in the header grid, which cardAdapter drives. Cards cached in mApp show at once
 * while loadCards refreshes. A reply replaces the grid on page 1, is appended otherwise, and is
 * written back to mApp. An OK return from the template picker (1001) or the card screen (1000)
 * reloads page 1, and the header is rebuilt first when the grid was empty and the return came from
 * the template picker.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.coachcard.CoachCardEntity;
import com.garremex.checkin.model.coachcard.CoachCardList;
import com.garremex.checkin.view.MyGridView;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;

import java.util.ArrayList;

public class VCardListActivity extends XBaseActivity {

	PullToRefreshListView pullListView;

	private ListView listView;

	private LinearLayout emptyLayout;
	private MyGridView templateGrid;

	/**
	 * Mode 0 adapter for the header grid. It is created inside createHeaderView, so the header
	 * must exist before it is used.
	 */
	CardAdapter cardAdapter;
	/**
	 * Mode 1 adapter whose single blank entity is the list's only row.
	 */
	private CardAdapter templateAdapter;
	private View headerView;
	/**
	 * Set when the next 10149 reply must rebuild the header before showing data.
	 */
	private boolean resetList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pull_list_view);
		initData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		setOnClickListener(R.id.head_item_right);
		setOnClickListener(R.id.btn_template);
		pullListView = (PullToRefreshListView) findViewById(R.id.mypullListView);
		listView = (ListView) pullListView.getRefreshableView();
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_layout);

		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(refreshListener);

		listView.addHeaderView(createHeaderView());
		templateAdapter = new CardAdapter(VCardListActivity.this, this, 1);
		ArrayList<CoachCardEntity> list = new ArrayList<CoachCardEntity>();
		list.add(new CoachCardEntity());
		templateAdapter.setData(list);
		listView.setAdapter(templateAdapter);
		// The list stays hidden until a reply holds at least one card.
		listView.setVisibility(View.INVISIBLE);
		if (mApp.getCoachCards().size() != 0) {
			cardAdapter.setData(mApp.getCoachCards());
		}
		loadCards();
	}

	/**
	 * Each call inflates a new header with a new cardAdapter and replaces the headerView,
	 * templateGrid and cardAdapter fields.
	 */
	private View createHeaderView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.coach_v_card_header, null);

		templateGrid = (MyGridView) headerView.findViewById(R.id.grd_cards);
		cardAdapter = new CardAdapter(this, this, 0);

		templateGrid.setAdapter(cardAdapter);
		headerView.findViewById(R.id.btn_add_v_card).setOnClickListener(clickListener);
		templateGrid.setOnItemClickListener(new CardItemClickListener(this));

		return headerView;

	}

	private final int pageSize = 20;
	private final int headerMode = 0;
	private final int listMode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case refreshRequestCode:
			case templateRequestCode:
				if (RopUtils.isNetEnabled(VCardListActivity.this)) {
					// The header is rebuilt only when coming back from the template picker while
					// the grid is empty.
					if (cardAdapter != null && cardAdapter.mListData != null && cardAdapter.mListData.size() == 0 && requestCode == templateRequestCode) {
						resetList = true;
					}
					// The reload from page 1 happens only with a network connection. Offline, the
					// OK result is ignored.
					pageNumber = 1;
					loadCards();

				}
				break;
			}
		}
	}

	private final int refreshRequestCode = 1000;
	private final int templateRequestCode = 1001;

	private Handler handler = new Handler();

	/**
	 * The pull indicator ends 500 ms after every reply, whether it succeeded or failed.
	 */
	final void stopRefreshDelayed() {
		if (pullListView != null) {
			handler.postDelayed(new DelayedCardRefreshTask(this), 500);
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new CardRefreshListener(this);

	int pageNumber = 1;

	/**
	 * Sends the current pageNumber field, so callers set it first: 1 to reload, or leave it
	 * unchanged to fetch the next page.
	 */
	final void loadCards() {
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("v", "2.1.4");
		mParams.put("pageSize", pageSize);
		mParams.put("pageNumber", pageNumber);
		sendRequest(10149, mParams, false);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_template:// 选择模板
			Intent tempTemplateIntent = new Intent(this, VCardTemplateActivity.class);
			startActivityForResult(tempTemplateIntent, templateRequestCode);
			break;

		case R.id.head_item_right:
			finish();
			RopUtils.showOutAnim(this);
			break;
		default:
			break;
		}
	}

	View.OnClickListener clickListener = new CardClickListener(this);

	@Override
	public void onFailure(Throwable e, int requestCode) {
		super.onFailure(e, requestCode);
		stopRefreshDelayed();
	}

	@Override
	public void onSuccess(Object result, int requestCode) {
		super.onSuccess(result, requestCode);
		stopRefreshDelayed();
		if (!isFail(result)) {
			if (10149 == requestCode) {
				// The old header is removed and the adapter detached, then a new header with a
				// fresh cardAdapter is added before the placeholder adapter is set again. The new
				// cardAdapter receives the data below.
				if (resetList) {
					listView.removeHeaderView(headerView);
					listView.setAdapter(null);
					listView.addHeaderView(createHeaderView());
					listView.setAdapter(templateAdapter);
				}
				resetList = false;
				CoachCardList resp = (CoachCardList) result;
				if (pageNumber == 1) {
					cardAdapter.setData(resp.list);
				} else {
					cardAdapter.addData(resp.list);
				}
				// The cache receives only this reply's page, so after loading page 2 it holds page
				// 2 alone.
				mApp.setCoachCards(resp.list);
				if (resp.list.size() == 0 && pageNumber > 1) {
					showToast("没有更多了");
				}
				// Either the empty layout or the list is shown, decided by the total number of
				// cards in the grid and not by this reply.
				if (cardAdapter.mListData.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
				// The page moves forward only on a non-empty reply, so an empty page is asked for
				// again on the next pull-up.
				if (resp.list.size() > 0) {
					pageNumber++;
				}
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

	/** 名片：0 头部网格中的名片图，1 列表中占位的一行 */
	static class CardAdapter extends BaseListAdapter<CoachCardEntity> {
		/**
		 * 0 draws the card image into an ImageView, and 1 returns a blank view for the placeholder
		 * row.
		 */
		private final int mode;

		CardAdapter(VCardListActivity activity, VCardListActivity context, int mode) {
			super(context);
			this.mode = mode;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mode == 1) {
				return convertView == null ? new View(mContext) : convertView;
			}
			ImageView cardView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
			BaseImageLoader.setUrlDrawable(cardView, getItem(position).imageUrl);
			return cardView;
		}
	}

	/** 头部的“添加名片”：去选模板 */
	static class CardClickListener implements View.OnClickListener {
		private final VCardListActivity activity;

		CardClickListener(VCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same destination and request code as the btn_template button, so the same reload
			// path follows.
			activity.startActivityForResult(new Intent(activity, VCardTemplateActivity.class), activity.templateRequestCode);
			RopUtils.showInAnim(activity);
		}
	}

	/** 点名片：查看、分享或删除这张名片 */
	static class CardItemClickListener implements AdapterView.OnItemClickListener {
		private final VCardListActivity activity;

		CardItemClickListener(VCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CoachCardEntity card = activity.cardAdapter.getItem(position);
			// Passes the position, the image url and the card id. An OK return under request 1000
			// reloads page 1.
			Intent intent = new Intent(activity, VcardShareActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("pic_path", card.imageUrl);
			intent.putExtra("coachcard_id", card.id);
			intent.putExtra("type", 0);
			activity.startActivityForResult(intent, activity.refreshRequestCode);
			RopUtils.showInAnim(activity);
		}
	}

	/** 下拉刷新第一页，上拉加载下一页 */
	static class CardRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final VCardListActivity activity;

		CardRefreshListener(VCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.pageNumber = 1;
			activity.loadCards();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up does not touch pageNumber. It uses the value onSuccess left behind.
			activity.loadCards();
		}
	}

	/** 收起刷新状态 */
	static class DelayedCardRefreshTask implements Runnable {
		private final VCardListActivity activity;

		DelayedCardRefreshTask(VCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.pullListView.onRefreshComplete();
		}
	}
}
