/*
 * Shows two paged lists of diary entries, the user's own and recommended ones, each in its own
 * XListView with its own ListAdapter, page counter and listeners. Tab clicks go through
 * resetTabView, which swaps which list is visible and fetches a tab's first page only when its
 * adapter is empty. Pull-down refresh resets that tab's counter to 1, while load-more keeps it.
 * Both send a request through the host HomeActivity, tagged 10039 (own) or 10042 (recommended),
 * and onSuccess uses the tag to replace or append rows and then advance the counter. A RESULT_OK
 * from the detail screen (request 10) or from CREATE_DIARY reloads both lists from page 1.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.DiaryDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.SpartaDiaryDetailActivity;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.GetDiaryListResp;
import com.garremex.checkin.model.diary.SimpleDiaryEntity;
import com.garremex.checkin.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class DiaryFragment extends ZQBaseFragment {
	/**
	 * Host activity, set in onAttach before onCreateView runs; it supplies the app session, sends
	 * the requests and loads images.
	 */
	HomeActivity mAct;
	private LayoutInflater inflater;
	/**
	 * Next page of own diaries to request. Value 1 makes the next 10039 response replace the list
	 * rather than append to it, and each successful response adds 1.
	 */
	private int mPageNumber = 1;
	private int mFavPageNumber = 1;// 推荐列表page
	private TextView mLeftTv, mRightTv;
	private RelativeLayout mTabLeftLayout, mTabRightLayout;
	private XListView mListView;
	private ListAdapter mAdapter;
	private XListView mFavListView;
	private ListAdapter mFavAdapter;
	private ImageView mRedIv;
	private LinearLayout mNoHistoryLayout;
	private View view1, view2;
	private LinearLayout mAddLogBtn;

	/** 我的日志 */
	final static int TAB_MY_DIARY = 0;
	/** 推荐日志 */
	final static int TAB_RECOMMEND_DIARY = 1;

	/** 创建日志及日志是否更新 */
	final static int CREATE_DIARY = 1000;
	final static int DIARY_DETAIL = 1001;
	/**
	 * Red dot shown when a response's newFlag is 1; both request types write it, so the latest
	 * response decides.
	 */
	private ImageView mRightRedIv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		mAct = (HomeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_diary, null);
		initView(v);
		return v;
	}

	/**
	 * Both lists are set up the same way except for the adapter's tab, the click listener and the
	 * listener tabs. Only own diaries are fetched here; the recommended list loads when its tab is
	 * first shown.
	 */
	private void initView(View v) {
		setOnClickListener(v, R.id.tab_left_layout);
		setOnClickListener(v, R.id.tab_right_layout);
		setOnClickListener(v, R.id.add_note);
		mListView = (XListView) v.findViewById(R.id.listview);
		mFavListView = (XListView) v.findViewById(R.id.fav_listview);
		mRightRedIv = (ImageView) v.findViewById(R.id.iv_red_right);
		mLeftTv = (TextView) v.findViewById(R.id.left_tv);
		mRightTv = (TextView) v.findViewById(R.id.right_tv);
		mTabLeftLayout = (RelativeLayout) v.findViewById(R.id.tab_left_layout);
		mTabRightLayout = (RelativeLayout) v.findViewById(R.id.tab_right_layout);
		mNoHistoryLayout = (LinearLayout) v.findViewById(R.id.no_history_layout);

		inflater = LayoutInflater.from(mAct);

		mListView.setDivider(null);
		// A 6dp gap between rows replaces the removed divider line.
		mListView.setDividerHeight(RopUtils.convertDipOrPx(mAct, 6));
		mAdapter = new ListAdapter(TAB_MY_DIARY);
		mListView.setAdapter(mAdapter);
		// Load-more stays off until a response brings back a full page of 10.
		mListView.setPullLoadEnable(false);
		mListView.setSelector(R.drawable.list_transparent_selector);
		mListView.setXListViewListener(new MyXListViewListener(TAB_MY_DIARY));
		mListView.setOnItemClickListener(itemClick);
		mListView.setOnScrollListener(new MyScrollListener(TAB_MY_DIARY));

		mFavListView.setDivider(null);
		mFavListView.setDividerHeight(RopUtils.convertDipOrPx(mAct, 6));
		mFavAdapter = new ListAdapter(TAB_RECOMMEND_DIARY);
		mFavListView.setAdapter(mFavAdapter);
		mFavListView.setPullLoadEnable(false);
		mFavListView.setSelector(R.drawable.list_transparent_selector);
		mFavListView.setXListViewListener(new MyXListViewListener(TAB_RECOMMEND_DIARY));
		mFavListView.setOnItemClickListener(favItemClick);
		mFavListView.setOnScrollListener(new MyScrollListener(TAB_RECOMMEND_DIARY));

		// Both counters go back to 1 so the first response of each kind replaces, rather than
		// appends to, its adapter.
		mPageNumber = 1;
		mFavPageNumber = 1;
		getDiaryList();
	}

	@Override
	public void onResume() {
		RopUtils.isNetEnabled(mAct);

		// Redraws the visible rows when the fragment returns to the foreground, for example after
		// a detail screen.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mFavAdapter != null) {
			mFavAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * One adapter class serves both tabs. tabIndex decides whether the description and avatar are
	 * shown, and whether the description shows content or title.
	 */
	private class ListAdapter extends BaseListAdapter<SimpleDiaryEntity> {
		private int tabIndex;

		public ListAdapter(int index) {
			super(getActivity());
			tabIndex = index;
		};

		/**
		 * Appends a page. With no data yet, the passed list becomes the backing list itself, so
		 * later pages are added into that same list object.
		 */
		public void addMemberList(ArrayList<SimpleDiaryEntity> list) {
			if (mListData == null) {
				mListData = list;
			} else {
				mListData.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleDiaryEntity entity = (SimpleDiaryEntity) getItem(position);
			ViewHolder item;
			if (convertView == null) {
				convertView = LayoutInflater.from(mAct).inflate(R.layout.diary_list_item, parent, false);
				item = new ViewHolder();
				item.date = (TextView) convertView.findViewById(R.id.date);
				item.month = (TextView) convertView.findViewById(R.id.month);
				item.description = (TextView) convertView.findViewById(R.id.description);
				item.tag = (ImageView) convertView.findViewById(R.id.tag);
				item.user_iv = (CircleImageView) convertView.findViewById(R.id.user_iv);
				item.iv = (ImageView) convertView.findViewById(R.id.iv);
				item.readNum = (TextView) convertView.findViewById(R.id.readNum);
				item.likeNum = (TextView) convertView.findViewById(R.id.likeNum);
				item.reviewNum = (TextView) convertView.findViewById(R.id.reviewNum);
				item.unreadLikeNum = (TextView) convertView.findViewById(R.id.unreadLikeNum);
				item.unreadReviewNum = (TextView) convertView.findViewById(R.id.unreadReviewNum);
				item.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);

				// The font is loaded only when a new row is inflated; recycled rows keep it
				// through the holder's date view.
				Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/impact.ttf");
				item.date.setTypeface(fontFace);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}

			if (tabIndex == TAB_MY_DIARY) {
				item.description.setVisibility(View.GONE);
				item.user_iv.setVisibility(View.GONE);
			} else {
				item.description.setVisibility(View.VISIBLE);
				item.user_iv.setVisibility(View.VISIBLE);
			}
			// The image is half as tall as the screen width minus 12dp. For example, on a 1080px
			// screen at density 3, 12dp is 36px, so the width is 1044 and the height 522.
			int width = ((RopUtils.getWidth(mAct) - RopUtils.convertDipOrPx(mAct, 12)));
			item.iv.getLayoutParams().height = width >> 1;
			ILog.d("pos=" + position + "  ,url=" + entity.imageUrl);
			BaseImageLoader.loadWebImage(mAct, item.iv, R.drawable.defualt_image_logo, entity.fileName);
			BaseImageLoader.loadWebImage(mAct, item.user_iv, R.drawable.default_avatar, entity.avatarUrl);
			// An empty createTime blanks both date labels. Otherwise a day value below 10 gets a
			// leading zero, so 5 shows as "05" and 23 as "23".
			if (!entity.createTime.equals("")) {
				if (DateUtil.getDate(entity.createTime).getDate() < 10) {
					item.date.setText("0" + DateUtil.getDate(entity.createTime).getDate());
				} else {
					item.date.setText("" + DateUtil.getDate(entity.createTime).getDate());
				}
				// month
				item.month.setText("" + DateUtil.intToMonthStr((DateUtil.getDate(entity.createTime).getMonth())));
			} else {
				item.date.setText("");
				item.month.setText("");
			}
			// 标题
			if (tabIndex == TAB_MY_DIARY) {
				// Own diaries set content, but their description view was hidden above, so only
				// the recommended tab's title is visible.
				item.description.setText(entity.content);
			} else {
				item.description.setText(entity.title);
			}
			// 阅读量等
			item.readNum.setText(entity.readNum + "");
			item.likeNum.setText(entity.likeNum + "");
			item.reviewNum.setText(entity.reviewNum + "");
			// 新的点赞数
			if (entity.unreadLikeNum != 0) {
				item.unreadLikeNum.setText(entity.unreadLikeNum + "");
				item.unreadLikeNum.setVisibility(View.VISIBLE);
			} else {
				item.unreadLikeNum.setVisibility(View.GONE);
			}
			// 新的评论数
			if (entity.unreadReviewNum != 0) {
				item.unreadReviewNum.setText(entity.unreadReviewNum + "");
				item.unreadReviewNum.setVisibility(View.VISIBLE);
			} else {
				item.unreadReviewNum.setVisibility(View.GONE);
			}
			// The tag icon shows only for saveType 2; any other value hides it.
			if (entity.saveType == 2) {
				item.tag.setVisibility(View.VISIBLE);
			} else {
				item.tag.setVisibility(View.GONE);
			}
			// Made visible first because a recycled row may have been hidden. Precedence: a
			// positive videoCnt gives the video icon; otherwise a null fileName hides the icon;
			// otherwise a non-null spartaUrl gives the pro icon, and anything else the picture
			// icon.
			item.imgIcon.setVisibility(View.VISIBLE);
			if (entity.videoCnt > 0) {
				item.imgIcon.setImageResource(R.drawable.menu_video);
			} else {
				if (entity.fileName == null) {
					item.imgIcon.setVisibility(View.GONE);
				} else {
					if (entity.spartaUrl != null) {
						item.imgIcon.setImageResource(R.drawable.note_pro_icon);
					} else {
						item.imgIcon.setImageResource(R.drawable.note_picture_icon);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView date;
			TextView month;
			TextView description;
			ImageView tag;
			ImageView iv;
			CircleImageView user_iv;
			ImageView imgIcon;
			TextView readNum, likeNum, reviewNum;
			TextView unreadLikeNum, unreadReviewNum;
		}

	}

	/**
	 * mType selects which list's counter and request a pull gesture drives.
	 */
	class MyXListViewListener implements XListView.IXListViewListener {
		private int mType;

		public MyXListViewListener(int type) {
			mType = type;
		}

		@Override
		public void onRefresh() {
			// When offline, both lists' indicators are stopped and a toast is shown instead of
			// sending a request.
			if (!RopUtils.isNetEnabled(mAct)) {
				resetListView();
				showToast("网络不可用");
			} else {
				if (mType == TAB_MY_DIARY) {
					onEvent(StatisticKey.EVENT_DIARYLIST_PULLDOWN);
					// Resetting to 1 makes the response replace the own-diary list.
					mPageNumber = 1;
					getDiaryList();
				} else if (mType == TAB_RECOMMEND_DIARY) {
					onEvent(StatisticKey.EVENT_DIARYLIST_PULLDOWN);
					mFavPageNumber = 1;
					onEvent(StatisticKey.KEY_DIARYLIST_PAGES);
					getRecommendList();
				}

			}
		}

		@Override
		public void onLoadMore() {
			if (!RopUtils.isNetEnabled(mAct)) {
				resetListView();
				showToast("网络不可用");
			} else {
				if (mType == TAB_MY_DIARY) {
					onEvent(StatisticKey.EVENT_DIARYLIST_PULLUP);
					onEvent(StatisticKey.KEY_DIARYLIST_PAGES);
					// No reset here: the counter was already advanced past the last loaded page,
					// so this fetches the following page.
					getDiaryList();
				} else if (mType == TAB_RECOMMEND_DIARY) {
					onEvent(StatisticKey.EVENT_DIARYLIST_PULLUP);
					onEvent(StatisticKey.KEY_DIARYLIST_PAGES);
					getRecommendList();
				}

			}
		}
	}

	/**
	 * Stops the indicators on both lists, whichever request finished, since one handler serves
	 * both.
	 */
	private void resetListView() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mFavListView.stopRefresh();
		mFavListView.stopLoadMore();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
			// The detail screen receives 0, or 1 when the tapped row shows an unread like or
			// review count. This is read from the row views' visibility, not from the entity.
			int tabIndex = TAB_MY_DIARY;
			if (v.findViewById(R.id.unreadLikeNum).getVisibility() == View.VISIBLE
					|| v.findViewById(R.id.unreadReviewNum).getVisibility() == View.VISIBLE) {
				tabIndex = 1;
			}

			onEvent(StatisticKey.EVENT_DIARYLIST_EXPAND);
			// position 包含列表头，需减 1
			SimpleDiaryEntity item = (SimpleDiaryEntity) mAdapter.getItem(position - 1);
			Intent i = new Intent();
			if (item.spartaUrl != null) {
				i.setClass(mAct, SpartaDiaryDetailActivity.class);
				i.putExtra("url", item.spartaUrl);
			} else {
				i.setClass(mAct, DiaryDetailActivity.class);
			}
			i.putExtra("saveType", item.saveType);
			i.putExtra("diaryId", item.diaryId + "");
			i.putExtra("type", "diary");
			i.putExtra("tabIndex", tabIndex);
			// Request code 10 is matched in onActivityResult, which reloads both lists on
			// RESULT_OK.
			startActivityForResult(i, 10);
			RopUtils.showInAnim(mAct);
		}

	};

	AdapterView.OnItemClickListener favItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
			// Recommended rows send 0 or 2 as tabIndex, type "commend" and no saveType. They start
			// with startActivity, so no result comes back here.
			int tabIndex = 0;
			if (v.findViewById(R.id.unreadLikeNum).getVisibility() == View.VISIBLE
					|| v.findViewById(R.id.unreadReviewNum).getVisibility() == View.VISIBLE) {
				tabIndex = 2;
			}

			SimpleDiaryEntity item = (SimpleDiaryEntity) mFavAdapter.getItem(position - 1);
			Intent i = new Intent();
			if (item.spartaUrl != null) {
				i.setClass(mAct, SpartaDiaryDetailActivity.class);
				i.putExtra("url", item.spartaUrl);
			} else {
				i.setClass(mAct, DiaryDetailActivity.class);
			}
			i.putExtra("diaryId", item.diaryId + "");
			i.putExtra("type", "commend");
			i.putExtra("tabIndex", tabIndex);
			startActivity(i);
			RopUtils.showInAnim(mAct);
		}

	};

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			onEvent(StatisticKey.EVENT_DIARYLIST_BACK);
			mAct.finish();
			RopUtils.showOutAnim(mAct);
			break;
		case R.id.tab_left_layout:
			resetTabView(TAB_MY_DIARY);
			break;
		case R.id.tab_right_layout:
			resetTabView(TAB_RECOMMEND_DIARY);
			break;
		case R.id.add_note:
			// Creating a note is handled by the host activity's dialog.
			mAct.showCreateNoteDialog();
			break;
		}
	}

	/**
	 * Sets the page that the next getDiaryList call requests; 1 makes its response replace the
	 * list.
	 */
	public void setmPageNumber(int mPageNumber) {
		this.mPageNumber = mPageNumber;
	}

	/**
	 * Builds mParams through initParam and sends them with handler tag 10039, which onSuccess uses
	 * to route the reply. The fixed pageSize of 10 must match the size checks in onSuccess.
	 */
	public void getDiaryList() {
		ILog.d("mPageNumber-->" + mPageNumber);
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("pageSize", 10 + "");
		mParams.put("pageNumber", mPageNumber + "");
		mAct.sendRequest(new PanResponseHandler(this, 10039), mParams, false);
	}

	private void getRecommendList() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("pageSize", 10 + "");
		mParams.put("pageNumber", mFavPageNumber + "");

		mAct.sendRequest(new PanResponseHandler(this, 10042), mParams, false);
	}

	@Override
	public void onFailure(Throwable error, int reqType) {
		resetListView();
		super.onFailure(error, reqType);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		// Indicators are stopped before the isFail check so spinners end even when the reply
		// reports an error.
		resetListView();
		if (isFail(obj)) {
			return;
		}
		if (10039 == reqType) {
			GetDiaryListResp resp = (GetDiaryListResp) obj;
			// The adapter count is read before this page is applied. An empty first response on an
			// empty list shows the empty-state layout, while an empty refresh over 5 existing rows
			// leaves it hidden.
			if (resp.diaryResponseList.size() == 0 && mAdapter.getCount() == 0) {
				mNoHistoryLayout.setVisibility(View.VISIBLE);
			} else {
				mNoHistoryLayout.setVisibility(View.GONE);
			}

			if (mPageNumber == 1) {
				mAdapter.setData(resp.diaryResponseList);
				// A full page of 10 enables load-more and a shorter page disables it. With exactly
				// 10 diaries, the next request returns 0 and turns load-more off.
				if (resp.diaryResponseList.size() == 10) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			} else {
				mAdapter.addMemberList(resp.diaryResponseList);
				// Later pages can only turn load-more off, never back on.
				if (resp.diaryResponseList.size() != 10) {
					mListView.setPullLoadEnable(false);
				}
			}
			// Advanced after every successful response, including short or empty pages.
			mPageNumber++;
			mAdapter.notifyDataSetChanged();
			if (resp.newFlag == 1) {
				mRightRedIv.setVisibility(View.VISIBLE);
			} else {
				mRightRedIv.setVisibility(View.INVISIBLE);
			}
		} else if (10042 == reqType) {
			GetDiaryListResp resp = (GetDiaryListResp) obj;
			// Same replace-or-append and page-size rule as the own list, but with no empty-state
			// handling.
			if (mFavPageNumber == 1) {
				mFavAdapter.setData(resp.diaryResponseList);
				if (resp.diaryResponseList.size() == 10) {
					mFavListView.setPullLoadEnable(true);
				} else {
					mFavListView.setPullLoadEnable(false);
				}
			} else {
				mFavAdapter.addMemberList(resp.diaryResponseList);
				if (resp.diaryResponseList.size() != 10) {
					mFavListView.setPullLoadEnable(false);
				}
			}
			mFavPageNumber++;
			if (resp.newFlag == 1) {
				mRightRedIv.setVisibility(View.VISIBLE);
			} else {
				mRightRedIv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Starts a load-more automatically when scrolling stops with the last position visible, but
	 * only if that list currently allows load-more.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		private int mType;

		public MyScrollListener(int type) {
			mType = type;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
				if (mType == TAB_MY_DIARY) {
					if (mListView.getPullLoadEnable()) {
						mListView.startLoadMore();
					}
				} else if (mType == TAB_RECOMMEND_DIARY) {
					if (mFavListView.getPullLoadEnable()) {
						mFavListView.startLoadMore();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("DiaryActivity:onActivityResult");
		// Both lists are reset to page 1 and reloaded, since the changed or new diary may appear
		// in either.
		if (resultCode == Activity.RESULT_OK && (requestCode == 10 || requestCode == CREATE_DIARY)) {
			ILog.d("getDiaryList...");
			mPageNumber = 1;
			getDiaryList();

			mFavPageNumber = 1;
			getRecommendList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 读取本地缓存的日志列表
	 */
	private GetDiaryListResp loadFromLocal() {
		String cache = SharedPreferencesMgr.getString("diary_list", null);
		if (cache != null) {
			GetDiaryListResp resp = (GetDiaryListResp) JSON.parseObject(cache, GetDiaryListResp.class);
			return resp;
		}
		return null;
	}

	/**
	 * 我的日志和热门日志UI的切换
	 * 
	 * @param position
	 */
	public void resetTabView(int position) {
		// Swaps tab highlight colours and list visibility, then fetches the shown tab's first page
		// only if its adapter holds no rows.
		if (position == TAB_MY_DIARY) {
			mLeftTv.setTextColor(getResources().getColor(R.color.res_blue));
			mTabLeftLayout.setBackgroundResource(R.drawable.btn_white_selector);
			mRightTv.setTextColor(getResources().getColor(R.color.res_cor1));
			mTabRightLayout.setBackgroundColor(android.R.color.transparent);
			
			mListView.setVisibility(View.VISIBLE);
			mFavListView.setVisibility(View.GONE);
			if (mAdapter.getCount() == 0) {
				getDiaryList();
			}

		} else {
			// The empty-state layout is hidden on the recommended tab. Switching back does not
			// re-show it; only a later 10039 response sets it again.
			mNoHistoryLayout.setVisibility(View.GONE);
			mLeftTv.setTextColor(getResources().getColor(R.color.res_cor1));
			mTabLeftLayout.setBackgroundColor(android.R.color.transparent);
			mRightTv.setTextColor(getResources().getColor(R.color.res_blue));
			mTabRightLayout.setBackgroundResource(R.drawable.btn_white_selector);
		
			mListView.setVisibility(View.GONE);
			mFavListView.setVisibility(View.VISIBLE);
			if (mFavAdapter.getCount() == 0) {
				getRecommendList();
			}
		}
	}

	/** DiaryPageAdapter 翻到某页时显示该页 */
	public void showPage(int position) {
		resetTabView(position);
	}

	/**
	 * Pages over a fixed list of views. Each position indexes that list, the view itself is
	 * returned as the page key, and isViewFromObject therefore compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is inserted at index 0 of the container and later removed by the same
			// list lookup in destroyItem.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
