/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not on Maven Central):
 * lays the RecyclerView stand-in's items out in a row or a column.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;

	public static final int VERTICAL = OrientationHelper.VERTICAL;

	private int mOrientation;

	private boolean mReverseLayout;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		mOrientation = orientation;
		mReverseLayout = reverseLayout;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	public int getOrientation() {
		return mOrientation;
	}

	@Override
	int orientation() {
		return mOrientation;
	}

	@Override
	boolean reverseLayout() {
		return mReverseLayout;
	}
}
