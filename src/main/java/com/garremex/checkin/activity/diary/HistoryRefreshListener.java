package com.garremex.checkin.activity.diary;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新第一页，上拉加载下一页
 */
class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private final PunchInHistoryActivity activity;

    HistoryRefreshListener(PunchInHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadingMore = false;
        activity.loadDiaryPage(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadingMore = true;
        activity.loadDiaryPage(activity.pageNumber + 1);
    }
}
