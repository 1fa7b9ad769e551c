/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes' Android-PullToRefresh,
 * not on Maven Central). A vertical LinearLayout holding the refreshable view: a drag of at least 60dp
 * down while that view shows its start (modes PULL_FROM_START/BOTH), or up while it shows its end
 * (PULL_FROM_END/BOTH), starts a refresh and tells the listener; onRefreshComplete() ends it.
 * No header/footer loading views or animations.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;

	private Mode mMode = Mode.PULL_FROM_START;

	private boolean mRefreshing;

	/** PULL_FROM_START or PULL_FROM_END while refreshing */
	private Mode mCurrentMode = Mode.PULL_FROM_START;

	private OnRefreshListener<T> mOnRefreshListener;

	private OnRefreshListener2<T> mOnRefreshListener2;

	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// The pull distance here is a fixed 60dp, checked only on release. The library
			// compares against the header or footer size, and moves the layout while the drag is
			// in progress, which this stub never does.
			float distance = 60 * getResources().getDisplayMetrics().density;
			float deltaY = ev.getY() - mDownY;
			if (!mRefreshing && deltaY >= distance && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)
					&& isReadyForPullStart()) {
				refresh(true);
			} else if (!mRefreshing && -deltaY >= distance && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)
					&& isReadyForPullEnd()) {
				refresh(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		mCurrentMode = fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
