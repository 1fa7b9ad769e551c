/*
 * Stand-in for me.maxwin.view.XListView (Maxwin's pull-to-refresh ListView, not on Maven Central), in the
 * form this app used (startLoadMore() public). A ListView: dragging down by at least 60dp while the first
 * item is shown calls onRefresh(); dragging up by as much while the last item is shown and loading more is
 * enabled calls startLoadMore(). Like the real one it carries a (here empty) pull-down header as its first
 * row, so item positions count it. No header/footer animations.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class XListView extends ListView {

	private IXListViewListener mListViewListener;

	private boolean mEnablePullLoad;

	private boolean mPullRefreshing;

	private boolean mPullLoading;

	private float mDownY;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		addHeaderView(new View(context)); // 下拉刷新的头部
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public boolean getPullLoadEnable() {
		return mEnablePullLoad;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
	}

	public void stopLoadMore() {
		mPullLoading = false;
	}

	public void startLoadMore() {
		mPullLoading = true;
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float distance = 60 * getResources().getDisplayMetrics().density;
			float deltaY = ev.getRawY() - mDownY;
			if (deltaY >= distance && getFirstVisiblePosition() == 0 && !mPullRefreshing) {
				mPullRefreshing = true;
				if (mListViewListener != null)
					mListViewListener.onRefresh();
			} else if (-deltaY >= distance && mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
