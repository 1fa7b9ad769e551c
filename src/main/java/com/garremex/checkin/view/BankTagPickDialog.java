/*
 * Bottom-anchored dialog with one wheel for choosing a string from a list, which by default is a
 * fixed set of bank names. The inner adapter reads the dialog's tags array each time the wheel
 * asks for items. So setData and the options constructor swap the array, then hand the same
 * adapter back to the wheel so that it rereads. Finish dismisses the dialog and reports the
 * wheel's current index, not the text, to the listener; close only dismisses.
 */
package com.garremex.checkin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.view.wheel.widget.OnWheelChangedListener;
import com.garremex.view.wheel.widget.WheelView;
import com.garremex.view.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BankTagPickDialog extends Dialog {
	
	/**
	 * Default choices. setData or the options constructor replace this whole array, and any index
	 * sent to the listener refers to whichever array is current when finish is pressed.
	 */
	private String[] tags = new String[] { "工商银行", "招商银行", "建设银行", "农业银行", "交通银行", "中国银行", "中国民生银行", "中国光大银行", "中国邮政储蓄银行", "广发银行", "平安银行", "华夏银行",
			"兴业银行", "浦发银行", "中信银行", "北京银行", "上海银行" };
	
	WheelView			wheelDetailTag;
	DetailTagsArrayAdapter	dayAdapter;
	int					minIndex;
	DetailTagPickedListener	pickListener;
	
	/**
	 * Inflates the picker layout, wires the wheel and both buttons through initView, then sets the
	 * view as content; the wheel starts at index 2 of the default list.
	 */
	public BankTagPickDialog(Context context, DetailTagPickedListener listener) {
		super(context, R.style.BaseDialog);
		this.pickListener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_student_detail_tag, null);
		initView(view);
		setContentView(view);
		
	}
	
	/** 从给定选项中选择，checked为初始选中项 */
	public BankTagPickDialog(Context context, String[] options, int checked, DetailTagPickedListener listener) {
		// Runs the base constructor first, so the wheel is already built over the default list
		// when tags is swapped.
		this(context, listener);
		tags = options;
		// Setting the same adapter again makes the wheel call getItemsCount and getItemText
		// against the new array; checked is an index into options.
		wheelDetailTag.setViewAdapter(dayAdapter);
		wheelDetailTag.setCurrentItem(checked);
	}
	
	private void initView(View view) {

		initWheelView(view);
		Click click = new Click();
		view.findViewById(R.id.btn_close).setOnClickListener(click);
		view.findViewById(R.id.btn_finish).setOnClickListener(click);
		// Anchors the dialog to the bottom of the screen; goShow sets this again, together with
		// the width, after showing.
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	private void initWheelView(View view) {
		wheelDetailTag = (WheelView) view.findViewById(R.id.wheel_detail_tag);
		
		// 该监听器只被创建，未注册到滚轮上
		OnWheelChangedListener	minListener	= new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				ILog.d("OnWheelChangedListener newValue=" + newValue + "   oldValue=" + oldValue);
				// Records the new position and recolours only when the selection actually moved:
				// the old item turns gray and the new one black.
				minIndex = newValue;
				if (oldValue != newValue) {
					updateTxtColor(wheel, oldValue, newValue);
				}
			}
		};
		
		dayAdapter = new DetailTagsArrayAdapter(getContext());
		wheelDetailTag.setViewAdapter(dayAdapter);
		// Initial selection is the third entry of the default list.
		wheelDetailTag.setCurrentItem(2);
	}
	
	/**
	 * Fetches the wheel's item views by index and recolours the txt_time label inside each one.
	 */
	private void updateTxtColor(WheelView view, int oldIndex, int newIndex) {
		View oldView = view.getItemView(oldIndex);
		((TextView) oldView.findViewById(R.id.txt_time)).setTextColor(Color.GRAY);
		View newView = view.getItemView(newIndex);
		((TextView) newView.findViewById(R.id.txt_time)).setTextColor(Color.BLACK);
	}
	
	/** 用给定的选项替换默认的银行列表 */
	public void setData(ArrayList<String> data) {
		// Copies the list into an array of exactly data.size() elements; an empty list gives the
		// wheel zero items.
		tags = data.toArray(new String[data.size()]);
		wheelDetailTag.setViewAdapter(dayAdapter);
	}
	
	public void setSelect(int index) {
		wheelDetailTag.setCurrentItem(index);
	}
	
	/**
	 * Calls show first, then applies bottom gravity plus a full-width, wrap-content-height layout
	 * to the window that is now showing.
	 */
	public void goShow() {
		show();
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
	}
	
	class Click implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.btn_close == id) {
				dismiss();
			} else if (R.id.btn_finish == id) {
				// Dismisses before notifying and passes only the index, so the listener must look
				// it up in the same array the dialog showed.
				dismiss();
				int index = wheelDetailTag.getCurrentItem();
				pickListener.timePicked(index);
			}
		}
	}
	
	/**
	 * Adapter over the outer dialog's tags field, read on every call rather than copied; rows come
	 * from item_date_pick with the text placed in txt_time.
	 */
	private class DetailTagsArrayAdapter extends AbstractWheelTextAdapter {
		
		protected DetailTagsArrayAdapter(Context context) {
			super(context, R.layout.item_date_pick, R.id.txt_time);
		}
		
		@Override
		public int getItemsCount() {
			return tags.length;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return tags[index];
		}
	}
	
	/**
	 * Callback that receives the index chosen in the current tags array when finish is pressed.
	 */
	public interface DetailTagPickedListener {
		
		public void timePicked(int timeId);
	}
}
