/*
 * Base list adapter that keeps its rows in an ArrayList and leaves getView to subclasses. It has
 * helpers to inflate row layouts and look up their child views.
 */
package com.pridatra.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	public Context mContext;
	public ArrayList<T> mListData;
	public LayoutInflater mInflater;

	public BaseListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public void setData(ArrayList<T> listData) {
		// The caller's list is kept by reference, so later addData calls append to that same list.
		mListData = listData;
		notifyDataSetChanged();
	}

	/** 追加一页数据 */
	public void addData(ArrayList<T> listData) {
		if (mListData == null) {
			mListData = new ArrayList<T>();
		}
		mListData.addAll(listData);
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int arg0) {
		T ret = null;
		// Positions past the end return null instead of throwing.
		if (null != mListData && arg0 <= getCount() - 1) {
			ret = mListData.get(arg0);
		}
		return ret;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getCount() {
		if (null == mListData)
			return 0;
		return mListData.size();
	}

	public View getConvertView(int id) {
		// Inflated without a parent, so the row is not attached to the list.
		View view = mInflater.inflate(id, null);
		return view;
	}

	public TextView getTextViewById(View aView, int id) {
		return (TextView) aView.findViewById(id);
	}

	public ImageView getImageViewById(View aView, int id) {
		return (ImageView) aView.findViewById(id);
	}

}
