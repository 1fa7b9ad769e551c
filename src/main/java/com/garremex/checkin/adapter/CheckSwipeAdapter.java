/*
 * Binds a list of SimpleMemberEntity rows into swipeable list items, each showing a name, a phone
 * number, a status flag and a right-side panel with two actions. Rows are recycled through a
 * ViewHolder kept as the view's tag. The panel's width is fixed at construction. Both panel text
 * views report to the one IOnItemRightClickListener with the row position, so the listener must
 * tell them apart by the View it receives. setMemberList only swaps the list reference, so the
 * caller has to trigger the refresh itself.
 */
package com.garremex.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.util.ArrayList;

public class CheckSwipeAdapter extends BaseAdapter {
	private Context mContext = null;
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;
	public ArrayList<SimpleMemberEntity> mMemberList = new ArrayList<SimpleMemberEntity>();

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	public CheckSwipeAdapter(Context ctx, int rightWidth,
			IOnItemRightClickListener l) {
		mContext = ctx;
		mRightWidth = rightWidth;
		mListener = l;
	}

	public void setMemberList(ArrayList<SimpleMemberEntity> memberList) {
		mMemberList = memberList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked to read from it.
		return mMemberList == null ? 0 : mMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read mMemberList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView line, flag;
		TextView name, phone_num, item_right_txt1, item_right_txt2;
		View item_right;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		// The listeners below are set again on every bind, so a recycled row always reports the
		// position it currently shows and not the one it was created for.
		final int thisPosition = position;
		SimpleMemberEntity course = mMemberList.get(position);
		if (null == convertView) {
			item = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.check_swipe_item, parent, false);

			item.line = (ImageView) convertView.findViewById(R.id.line);
			item.name = (TextView) convertView.findViewById(R.id.name);
			item.item_right = convertView.findViewById(R.id.item_right);
			item.phone_num = (TextView) convertView.findViewById(R.id.phone_num);
			item.item_right_txt1 = (TextView) convertView
					.findViewById(R.id.item_right_txt1);
			item.item_right_txt2 = (TextView) convertView
					.findViewById(R.id.item_right_txt2);
			item.flag = (ImageView) convertView.findViewById(R.id.flag);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}

		// Applied on every bind because a recycled view may carry other params; with rightWidth
		// 200 the panel is 200 px wide and as tall as the row.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		item.item_right.setLayoutParams(lp2);
		item.name.setText(course.memberName);
		// Concatenating with "" forces the String overload of setText, whatever type phoneNumber
		// has.
		item.phone_num.setText(course.phoneNumber + "");

		item.item_right_txt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onRightClick(v, thisPosition);
			}
		});
		item.item_right_txt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onRightClick(v, thisPosition);
			}
		});

		// Status 0 gives a red flag and 1 a blue one; any other value hides the flag with
		// INVISIBLE, so it still keeps its space in the row.
		if(course.status==0){
			item.flag.setVisibility(View.VISIBLE);
			item.flag.setBackgroundColor(mContext.getResources().getColor(R.color.res_red));
		}else if(course.status==1){
			item.flag.setVisibility(View.VISIBLE);
			item.flag.setBackgroundColor(mContext.getResources().getColor(R.color.res_blue));
		}else{
			item.flag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
