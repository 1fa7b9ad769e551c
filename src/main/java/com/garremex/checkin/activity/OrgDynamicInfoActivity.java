/*
 * Shows a paged feed of organization activity, five organizations per page, loaded with request
 * 10104; each organization expands into one row per history entry. Pending join requests get agree
 * and refuse buttons that send request 10105. On success, only the page that holds the tapped
 * entry is fetched again and written over its slots in place, steered by isAutoUpdating and
 * mNeedUpdatePageNumber. mPageNumber is the next page to load: pull-to-refresh resets it to 1, and
 * load-more is switched on only while full pages of five keep arriving.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.organization.OrganGroupEntity;
import com.garremex.checkin.model.organization.OrganGroupResp;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.view.CircleImageView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class OrgDynamicInfoActivity extends XBaseActivity {

  private ListAdapter mAdapter;
  private XListView mListView;
  /**
   * Next page to request; it starts at 1 and is raised only after a normal, non-refresh 10104
   * reply.
   */
  private int mPageNumber = 1;
  // 记录需要刷新的页码
  private int mNeedUpdatePageNumber = 1;
  // 是否自动刷新
  private boolean isAutoUpdating;

  /**
   * These values match the type codes carried by each history entry and pick which buttons or
   * label a row shows.
   */
  final int NO_NEED_OPERATION = 0;
  final int NEED_OPERATION = 1;// 需要操作
  final int AGREE_JOIN = 2;// 同意加入
  final int REFUSE_JOIN = 3;// 拒绝加入

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_org_dynamic_info);
    initView();
  }

  private void initView() {
    setOnClickListener(R.id.btn_back);

    mListView = (XListView) findViewById(R.id.listview);
    // Load-more stays off until the first reply proves a full page of five exists.
    mListView.setPullLoadEnable(false);

    mListView.setXListViewListener(refreshListener);
    mListView.setOnScrollListener(scrollListener);
    mAdapter = new ListAdapter(this);
    mListView.setAdapter(mAdapter);
    getOrganMessageList(mPageNumber);
  }

  private void resetListView() {
    mListView.stopRefresh();
    mListView.stopLoadMore();
  }

  /**
   * 获取机构动态列表
   */
  private void getOrganMessageList(int pageNumber) {
    initParam();
    mParams.put("v", "1.4.0");
    mParams.put("coachId", mApp.getCoachId());
    mParams.put("sessionId", mApp.getSession());
    mParams.put("pageNumber", pageNumber + "");
    // The page size of 5 is also hard-coded in onSuccess and in the adapter's position / 5 page
    // maths; all of them must change together.
    mParams.put("pageSize", "5"); // 每页5个数据
    sendRequest(10104, mParams, false);
  }

  /**
   * 更新加入机构请求状态
   */
  private void updateRequestStatus(String organizationId, String status) {
    initParam();
    mParams.put("v", "1.4.0");
    mParams.put("coachId", mApp.getCoachId());
    mParams.put("sessionId", mApp.getSession());
    mParams.put("organizationId", organizationId);
    // Status "0" means agree and "1" means refuse, as sent by the two buttons in getView.
    mParams.put("status", status);
    sendRequest(10105, mParams, false);
  }

  @Override
  public void treatClickEvent(int id) {
    super.treatClickEvent(id);
    switch (id) {
      case R.id.btn_back:
        setResult(RESULT_OK);
        finish();
        RopUtils.showOutAnim(this);
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes with RESULT_OK and the exit animation, the same as the back button, before the
    // key is passed on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(RESULT_OK);
      finish();
      RopUtils.showOutAnim(this);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onSuccess(Object obj, int reqType) {
    super.onSuccess(obj, reqType);
    // Every reply, failed or not, stops the refresh and load-more spinners first.
    resetListView();
    if (isFail(obj)) {
      // Clearing the flag here makes the next 10104 reply take the normal paging path instead of
      // the in-place replace.
      isAutoUpdating = false;
    } else if (10104 == reqType) {
      OrganGroupResp entity = (OrganGroupResp) obj;
      if (isAutoUpdating) { // 只替换需要刷新的那一页
        int j = 0;
        // Overwrites the slots of the refreshed page and appends any the list lacks. For example,
        // with mNeedUpdatePageNumber 3 and five entries returned, indices 10 to 14 are replaced in
        // turn from orgGroupList[0..4], tracked by j.
        for (int i =(mNeedUpdatePageNumber - 1) * 5; i < (mNeedUpdatePageNumber -1) * 5 + entity.orgGroupList.size(); i++) {
          if (i < mAdapter.mListData.size()) {
            mAdapter.mListData.set(i, entity.orgGroupList.get(j));
          } else {
            mAdapter.mListData.add(entity.orgGroupList.get(j));
          }
          j++;
        }
        mAdapter.notifyDataSetChanged();
        isAutoUpdating = false;
        // Returning here leaves mPageNumber unchanged, so a later load-more still asks for the
        // right page.
        return;
      }
      // Page 1 replaces all data, which is the path a pull-to-refresh takes; later pages append,
      // and a short page turns load-more off.
      if (mPageNumber == 1) {
        mAdapter.setData(entity.orgGroupList);
        if (entity.orgGroupList.size() == 5) {
          mListView.setPullLoadEnable(true);
        } else {
          mListView.setPullLoadEnable(false);
        }
      } else {
        mAdapter.addData(entity.orgGroupList);
        if (entity.orgGroupList.size() != 5) {
          mListView.setPullLoadEnable(false);
        }
      }
      mPageNumber++;
      mAdapter.notifyDataSetChanged();

    } else if (10105 == reqType) {
      SimpleResp resp = (SimpleResp) obj;
      // The flag is set before the request so that the 10104 reply replaces just that page.
      isAutoUpdating = true;
      getOrganMessageList(mNeedUpdatePageNumber);// 刷新某一页的数据
    }
  }

  @Override
  public void onFailure(Throwable error, int reqType) {
    super.onFailure(error, reqType);
    // A network failure also clears the flag so that no replace path is left pending.
    isAutoUpdating = false;
  }

  AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        // When scrolling stops with the last position visible and load-more enabled, the next page
        // is fetched without the user pulling.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && mListView.getPullLoadEnable())
          mListView.startLoadMore();
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
  };

  XListView.IXListViewListener refreshListener = new XListView.IXListViewListener() {
    @Override
    public void onRefresh() {
      if (!RopUtils.isNetEnabled(getApplicationContext())) {
        resetListView();
        showToast("网络不可用");
      } else {
        // Refresh starts paging over from page 1, whose reply replaces the whole list.
        mPageNumber = 1;
        getOrganMessageList(mPageNumber);
      }
    }

    @Override
    public void onLoadMore() {
      if (!RopUtils.isNetEnabled(getApplicationContext())) {
        resetListView();
        showToast("网络不可用");
      } else {
        getOrganMessageList(mPageNumber);
      }
    }
  };

  @SuppressLint("HandlerLeak")
  public class ListAdapter extends BaseListAdapter<OrganGroupEntity> {

    @Override
    public int getCount() {
      return super.getCount();
    }

    public ListAdapter(Context context) {
      super(context);
    }

    /**
     * Appends a further page to the existing data and redraws.
     */
    public void addData(ArrayList<OrganGroupEntity> list) {
      mListData.addAll(list);
      notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final OrganGroupEntity entity = (OrganGroupEntity) getItem(position);
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.item_org_dynamic_info, parent, false);
        holder = new ViewHolder();
        holder.org_iv = (CircleImageView) convertView.findViewById(R.id.org_iv);
        holder.org_name = (TextView) convertView.findViewById(R.id.org_name);
        holder.time_bg = (LinearLayout) convertView.findViewById(R.id.time_bg);
        holder.add_org_info_layout = (LinearLayout) convertView.findViewById(R.id.add_org_info_layout);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      BaseImageLoader.setUrlDrawable(holder.org_iv, entity.logoImage, R.drawable.defualt_image_logo);
      holder.org_name.setText(entity.name);

      // A recycled row still holds the previous organization's history views, so they are cleared
      // before this entity's views are added.
      holder.add_org_info_layout.removeAllViews();
      for (int i = 0; i < entity.orgHistoryList.size(); i++) {
        View v = mInflater.inflate(R.layout.item_org_dynamic_content, null);

        // 最新动态是蓝色的，其余的是灰色的
        if (i == 0) {
          // Only the first history row gets the blue circle and blue time background; every later
          // row shows the gray ones.
          v.findViewById(R.id.circle_iv).setVisibility(View.VISIBLE);
          v.findViewById(R.id.gray_circle_iv).setVisibility(View.INVISIBLE);
          v.findViewById(R.id.time_bg).setBackgroundResource(R.drawable.time_blue_bg);
        } else {
          v.findViewById(R.id.circle_iv).setVisibility(View.INVISIBLE);
          v.findViewById(R.id.gray_circle_iv).setVisibility(View.VISIBLE);
          v.findViewById(R.id.time_bg).setBackgroundResource(R.drawable.time_gray_bg);
        }
        ILog.d("createTime-->" + entity.orgHistoryList.get(i).createTime);
        ((TextView) v.findViewById(R.id.time)).setText(DateUtil.formatDate(DateUtil.getDate(entity.orgHistoryList.get(i).createTime),
            DateUtil.DateFormat.MMDD_HHMM));
        ((TextView) v.findViewById(R.id.content)).setText(entity.orgHistoryList.get(i).content);

        //type 0无操作 1需要处理 2已经同意 3已经拒绝
        switch (entity.orgHistoryList.get(i).type) {
          case NO_NEED_OPERATION:
            v.findViewById(R.id.btn_layout).setVisibility(View.GONE);
            break;
          case NEED_OPERATION:
            v.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btn_two_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.type_tv).setVisibility(View.GONE);

            // The listener captures this call's position and entity, so a tap at position 7 sets
            // the refresh page to 7 / 5 + 1 = 2 and sends that organization's id.
            v.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                //（position / 5） + 1 为需要刷新的页码，5是默认的每页数据
                mNeedUpdatePageNumber = position / 5 + 1;
                updateRequestStatus(entity.organId + "", "0"); //0为同意加入
                ILog.d("mNeedUpdatePageNumber-->" + mNeedUpdatePageNumber);
              }
            });

            v.findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                mNeedUpdatePageNumber = position / 5 + 1;
                updateRequestStatus(entity.organId + "", "1"); // 1为拒绝加入
                ILog.d("mNeedUpdatePageNumber-->" + mNeedUpdatePageNumber);
              }
            });
            break;
          case AGREE_JOIN:
            // Agreed and refused entries hide the button pair and show a fixed text label in its
            // place.
            v.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btn_two_layout).setVisibility(View.GONE);
            v.findViewById(R.id.type_tv).setVisibility(View.VISIBLE);
            ((TextView) (v.findViewById(R.id.type_tv))).setText("同意加入");
            break;
          case REFUSE_JOIN:
            v.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btn_two_layout).setVisibility(View.GONE);
            v.findViewById(R.id.type_tv).setVisibility(View.VISIBLE);
            ((TextView) (v.findViewById(R.id.type_tv))).setText("拒绝加入");
            break;
        }
        holder.add_org_info_layout.addView(v);
      }
      return convertView;
    }

    public class ViewHolder {
      CircleImageView org_iv;
      TextView org_name;
      LinearLayout add_org_info_layout;
      LinearLayout time_bg;
    }
  }
}
