/*
 * Shows SimpleCourseEntity rows as swipeable items, and lets one row at a time swap its name label
 * for an inline EditText. setEditFlag picks that row and clears the editor it captured before.
 * When getView binds the row in edit mode, it fills the editor from editStr, stores the editor in
 * name_et and attaches txtWatcher. The watcher copies each change back into editStr, which callers
 * read through getEditStr or getCurEditText. The labels of the two right-side actions depend on
 * the course status, and both actions report to one listener with the row position.
 */
package com.garremex.checkin.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.model.team.SimpleCourseEntity;

import java.util.ArrayList;

public class SwipeAdapter extends BaseAdapter {
	private Context mContext = null;
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;
	public ArrayList<SimpleCourseEntity> mMemberList = new ArrayList<SimpleCourseEntity>();

	/**
	 * Defaults to 0 but is only looked at while mEditEnabled is true.
	 */
	private int mEditPosition;
	private boolean mEditEnabled = false;

	public void setEditFlag(int editPosition, boolean editEnabled) {
		this.mEditPosition = editPosition;
		this.mEditEnabled = editEnabled;
		// If txtWatcher is still attached to this editor, setText("") runs afterTextChanged, which
		// resets editStr to empty and tags the editor again.
		if(name_et!=null){
			name_et.setTag(null);
			name_et.setText("");
		}
		// The rebind shows the editor on the chosen row and hides it everywhere else.
		notifyDataSetChanged();
	}

	public String getEditStr() {
		return editStr;
	}

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	public SwipeAdapter(Context ctx, int rightWidth,
			IOnItemRightClickListener l) {
		mContext = ctx;
		mRightWidth = rightWidth;
		mListener = l;
	}

	public void setMemberList(ArrayList<SimpleCourseEntity> memberList) {
		mMemberList = memberList;
	}

	@Override
	public int getCount() {
		return mMemberList == null ? 0 : mMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView line;
		View iconClosed;
		TextView name, memberNum, item_right_txt1, item_right_txt2;
		EditText name_et;
		View item_right;
	}
	/**
	 * The editor of the row last bound in edit mode, and null until one is. txtWatcher and
	 * getCurEditText both go through it.
	 */
	EditText name_et;
	/**
	 * Starts empty, so the first row put into edit mode opens with an empty field.
	 */
	private String editStr = "";

	// Keeps the text of the row currently being edited
	TextWatcher txtWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ILog.d("afterTextChanged=" + s);
			// The string is kept for getEditStr and for refilling the editor on the next bind; the
			// Editable goes into the editor's tag.
			editStr = s.toString();
			name_et.setTag(s);
		}
	};

	public EditText getCurEditText(){
		return name_et;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		final int thisPosition = position;
		SimpleCourseEntity course = mMemberList.get(position);
		if (null == convertView) {
			item = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.swipe_item_1, parent, false);

			item.line = (ImageView) convertView.findViewById(R.id.line);
			item.name = (TextView) convertView.findViewById(R.id.name);
			item.name_et = (EditText) convertView.findViewById(R.id.name_et);
			item.item_right = convertView.findViewById(R.id.item_right);
			item.memberNum = (TextView) convertView
					.findViewById(R.id.memberNum);
			item.item_right_txt1 = (TextView) convertView
					.findViewById(R.id.item_right_txt1);
			item.item_right_txt2 = (TextView) convertView
					.findViewById(R.id.item_right_txt2);
			item.iconClosed = (View) convertView
					.findViewById(R.id.icon_closed);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		// Edit mode needs both a matching position and the enabled flag; any other row shows the
		// plain label instead.
		if (position == mEditPosition&&mEditEnabled) {
			ILog.d("getView..."+editStr);
			item.name_et.requestFocus();
			item.name_et.setText(editStr);
			item.name_et.setVisibility(View.VISIBLE);
			// Puts the cursor after the restored text; for "Yoga" the selection is 4.
			item.name_et.setSelection(editStr.length());
			item.name.setVisibility(View.GONE);
			// Recorded so the watcher and the callers reach the editor that is actually on screen.
			name_et = item.name_et;
			item.name_et.addTextChangedListener(txtWatcher);
		} else {
			item.name_et.setVisibility(View.GONE);
			item.name.setVisibility(View.VISIBLE);
		}
		
		// Closed courses (status 1) offer reopen and delete and show the closed icon; any other
		// status offers edit and close.
		if(course.status == 1){
			item.item_right_txt1.setText(R.string.course_reopen);
			item.item_right_txt2.setText(R.string.course_del);
			item.iconClosed.setVisibility(View.VISIBLE);
		}else {
			item.item_right_txt1.setText(R.string.course_edit);
			item.item_right_txt2.setText(R.string.course_close);
			item.iconClosed.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		item.item_right.setLayoutParams(lp2);
		item.name.setText(course.name);
		item.memberNum.setText(course.memberNum + "");

		// Rebound on every bind so the captured position matches the row's current data.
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

		return convertView;
	}

}
