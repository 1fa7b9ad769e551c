/*
 * Shows a paged list of wallet messages in an XListView, fetched from the server as request type
 * 10046 at ten rows per page. Pull-to-refresh resets to page 1. Load-more, started by the list or
 * by the scroll listener when the last row is visible at rest, requests mPageNumber. onSuccess
 * then replaces or appends the rows and advances the page counter. Tapping a type-0 row opens
 * RedPackageActivity with request code 10; on RESULT_OK only the page holding that row is fetched
 * again and its rows are overwritten in place, and isAutoUpdating tells onSuccess which of the two
 * paths a response belongs to.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.RedPackageActivity;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.money.GetMsgListResp;
import com.garremex.checkin.model.money.SimpleRedPackageEntity;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class SystemMsgFragment extends ZQBaseFragment {

	private XListView mListView;
	/**
	 * Rows accumulated across pages: the page-1 response replaces the list, later pages extend it,
	 * and it is then handed to the adapter.
	 */
	private ArrayList<SimpleRedPackageEntity> mList;
	private ListAdapter mAdapter;
	/**
	 * Next 1-based page to request; refresh resets it to 1 and each normal successful response
	 * increments it.
	 */
	private int mPageNumber = 1;
	/**
	 * Set just before a single page is fetched again after returning from RedPackageActivity;
	 * every success or failure clears it, so the next response is treated as a normal load.
	 */
	private boolean isAutoUpdating;
	HomeActivity mAct;

	/**
	 * Page holding the row last tapped, computed in the click handler as position / 10 + 1; for
	 * example, row 23 gives page 3.
	 */
	private int mNeedUpdatePageNumber = 1;
	private int mPosition;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) { // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
					if (mListView.getPullLoadEnable()) { // 判断还有下一页
						mListView.startLoadMore(); // 开始加载
						return;
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	XListView.IXListViewListener refreshListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Without network the spinners are stopped first so the refresh header does not keep
			// spinning.
			if (!RopUtils.isNetEnabled(mAct)) {
				resetListView();
				showToast("网络不可用");
				return;
			}
			mPageNumber = 1;
			getMsgList(mPageNumber);
		}

		@Override
		public void onLoadMore() {
			if (!RopUtils.isNetEnabled(mAct)) {
				resetListView();
				showToast("网络不可用");
				return;
			}
			// Uses mPageNumber unchanged because it was already advanced when the previous page
			// arrived.
			getMsgList(mPageNumber);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (HomeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_wallet_message, null);
		initView(v);
		// Requests mPageNumber as it stands, which is 1 on a newly created fragment.
		getMsgList(mPageNumber);
		return v;
	}

	private void initView(View v) {
		mListView = (XListView) v.findViewById(R.id.listview);
		// Load-more stays off until a first page of exactly ten rows arrives.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(refreshListener);
		mListView.setOnScrollListener(scrollListener);
		mAdapter = new ListAdapter(mAct);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Takes the base parameters from the activity into the shared mParams, then adds version, page
	 * and a fixed page size of 10; the result comes back through onSuccess or onFailure with
	 * reqType 10046. This 10 must match the size checks and offset math in onSuccess.
	 */
	private void getMsgList(int pageNumber) {
		initParam();
		mParams.put("v", "4.0");
		mParams.put("pageNumber", pageNumber + "");
		mParams.put("pageSize", "10");
		mAct.sendRequest(new PanResponseHandler(this, 10046), mParams, false);
	}

	private void resetListView() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onFailure(Throwable error, int reqType) {
		// Clearing the flag here keeps a later normal response from being taken for a page
		// overwrite.
		resetListView();
		isAutoUpdating = false;
		super.onFailure(error, reqType);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		// Spinners stop before the result is checked, so a server-side error still ends them.
		resetListView();
		if (isFail(obj)) {
			isAutoUpdating = false;
			return;
		}
		switch (reqType) {
		case 10046:
			GetMsgListResp entity = (GetMsgListResp) obj;
			// Overwrite path: mPageNumber and the load-more state are left untouched.
			if (isAutoUpdating) {
				int j = 0;
				// The refreshed page starts at row (page - 1) * 10; for example, page 3 with 10
				// rows rewrites indices 20 to 29, replacing existing rows and appending any past
				// the current size.
				for (int i = (mNeedUpdatePageNumber - 1) * 10; i < (mNeedUpdatePageNumber - 1)
						* 10
						+ entity.transactionList.size(); i++) {
					if (i < mAdapter.mListData.size()) {
						mAdapter.mListData.set(i, entity.transactionList.get(j));
					} else {
						mAdapter.mListData.add(entity.transactionList.get(j));
					}
					j++;
				}
				mAdapter.notifyDataSetChanged();
				isAutoUpdating = false;
				return;
			}
			// Page 1 means this is the initial load or a refresh, so the rows replace everything.
			if (mPageNumber == 1) {
				mList = entity.transactionList;
				mAdapter.setData(entity.transactionList);
				// A full page of 10 means more may exist, so load-more is enabled; a short page
				// such as 7 rows marks the end and disables it.
				if (entity.transactionList.size() == 10) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			} else {
				mList.addAll(entity.transactionList);
				mAdapter.setData(mList);
				// Later pages can only disable load-more, when a short page marks the end.
				if (entity.transactionList.size() != 10) {
					mListView.setPullLoadEnable(false);
				}
			}
			// Advanced only after a normal response, so the next load-more asks for the following
			// page.
			mPageNumber++;
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 is the request code used when RedPackageActivity is opened from a type-0 row.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			isAutoUpdating = true;
			getMsgList(mNeedUpdatePageNumber);
		}
	}

	private class ListAdapter extends BaseListAdapter<SimpleRedPackageEntity> {

		public ListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SimpleRedPackageEntity entity = (SimpleRedPackageEntity) getItem(position);
			ViewHolder item;
			// New rows are inflated and their child views cached in a ViewHolder; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mAct).inflate(R.layout.wallet_message_item, parent, false);
				item = new ViewHolder();
				item.time = (TextView) convertView.findViewById(R.id.time);
				item.title = (TextView) convertView.findViewById(R.id.title);
				item.content = (TextView) convertView.findViewById(R.id.content);
				item.wallet_iv = (ImageView) convertView.findViewById(R.id.wallet_iv);
				item.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				item.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			item.title.setText(entity.title);
			item.content.setText(entity.content);
			item.time.setText(DateUtil.formatDate(entity.createTime, DateUtil.DateFormat.MMDD_HHMM));
			// type selects the icon, the arrow and the click target: 0 opens the red package
			// screen, 3 opens AboutUsActivity with the message text, and 1 and 2 get no click.
			switch (entity.type) {
			case 0:
				item.arrow.setVisibility(View.VISIBLE);
				if (entity.status == 0) { // 未开，未领
					item.wallet_iv.setImageResource(R.drawable.wallet_push);
				} else {
					item.wallet_iv.setImageResource(R.drawable.wallet_opened);
				}
				item.item_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(mAct, RedPackageActivity.class);
						i.putExtra("num", entity.price);
						i.putExtra("status", entity.status);
						i.putExtra("mid", entity.id);
						// Started from the fragment so the result reaches this fragment's
						// onActivityResult.
						startActivityForResult(i, 10);
						// Records the page of the tapped row so only that page is fetched again;
						// position 9 gives page 1 and position 10 gives page 2.
						mNeedUpdatePageNumber = (position / 10 + 1);
						RopUtils.showInAnim(mAct);
						ILog.d("mNeedUpdatePageNumber-->" + mNeedUpdatePageNumber);
					}
				});
				break;
			case 1:
				item.arrow.setVisibility(View.GONE);
				item.wallet_iv.setImageResource(R.drawable.wallet_cash_request);
				// Rows are recycled, so the listener must be cleared, or a row reused from type 0
				// or 3 would keep its old click target.
				item.item_layout.setOnClickListener(null);
				break;
			case 2:
				item.arrow.setVisibility(View.GONE);
				item.wallet_iv.setImageResource(R.drawable.wallet_cash_suc);
				item.item_layout.setOnClickListener(null);
				break;
			case 3:
				item.arrow.setVisibility(View.VISIBLE);
				item.wallet_iv.setImageResource(R.drawable.wallet_cash_own);
				item.item_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(mAct, AboutUsActivity.class);
						i.putExtra("type", 1);
						i.putExtra("title", entity.title);
						i.putExtra("content", entity.content);
						startActivity(i);
						RopUtils.showInAnim(mAct);
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}

		class ViewHolder {
			TextView time, title, content;
			ImageView wallet_iv, arrow;
			LinearLayout item_layout;

		}
	}

}
