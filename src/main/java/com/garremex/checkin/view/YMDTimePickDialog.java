/*
 * A bottom-anchored dialog with year, month and optional day wheels that starts on a date parsed
 * as yyyy-MM-dd and passes the chosen Date to a DateSelectListener when the confirm button is
 * pressed. setupWheels fills each wheel and records its starting index, WheelChangeListener
 * records each new index and swaps highlight colours, and getSelectedDate turns the differences
 * into calendar shifts. The second constructor hides the day wheel and can add a trailing year
 * item for the 至今 text.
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

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.view.wheel.widget.OnWheelChangedListener;
import com.garremex.view.wheel.widget.WheelView;
import com.garremex.view.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class YMDTimePickDialog extends Dialog {

	Calendar calendar;
	DateSelectListener listener;
	WheelView yearWheel, monthWheel, dayWheel;
	Date initialDate;
	MonthWheelAdapter monthAdapter;
	DayWheelAdapter dayAdapter;
	/**
	 * Each pair holds a wheel's latest index, set by WheelChangeListener, and its index at setup;
	 * only their difference is used.
	 */
	int yearIndex, oldYearIndex, monthIndex, oldMonthIndex, dayIndex, oldDayIndex;
	int yearCount;
	boolean initialized = false;
	// 添加是不是需要添加带日期的
	boolean showDay = true;
	/**
	 * Tags given to WheelChangeListener so it can tell which wheel changed.
	 */
	private final int yearType = 0x1, monthType = 0x2, dayType = 0x3;
	// 显示一年之前的年份
	private int yearsBefore;
	// 是否显示到目前的单位
	boolean untilNow;
	private String dateText;

	public YMDTimePickDialog(Context context, String dateTime, int yearsBefore, int yearCount,
			DateSelectListener listener) {
		super(context, R.style.share_dialog);
		this.listener = listener;
		// An empty string falls back to today's date from DateUtil; if parsing still yields null,
		// setupWheels starts from January 1 instead.
		if (dateTime.length() == 0) {
			dateTime = DateUtil.formatDate(new Date(), DateFormat.YYMMDD);
		}
		initialDate = DateUtil.parse(dateTime, new SimpleDateFormat("yyyy-MM-dd"));
		this.yearsBefore = yearsBefore;
		this.yearCount = yearCount;
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_picker_with_day, null);
		initViews(view);
		this.setContentView(view);
	}

	public YMDTimePickDialog(Context context, String dateText, int yearsBefore, boolean untilNow,
			DateSelectListener listener) {
		super(context, R.style.share_dialog);
		this.listener = listener;
		this.untilNow = untilNow;
		showDay = false;
		// Stored before the empty fallback below, so the field keeps an empty input and
		// setupWheels can treat it as 至今.
		this.dateText = dateText;
		if (dateText.length() == 0) {
			dateText = DateUtil.formatDate(new Date(), DateFormat.YYMMDD);
		}
		initialDate = DateUtil.parse(dateText, new SimpleDateFormat("yyyy-MM-dd"));
		this.yearsBefore = yearsBefore;
		// One item per year from yearsBefore back up to the current year, plus one more for the 至今
		// choice; yearsBefore 10 gives 12 items.
		if (untilNow) {
			this.yearCount = yearsBefore + 2;
		} else {
			this.yearCount = yearsBefore + 1;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_picker_with_day, null);
		initViews(view);
		this.setContentView(view);
	}

	private void initViews(View vDialog) {
		setupWheels(vDialog);

		ButtonClickListener2 buttonListener = new ButtonClickListener2(this);
		vDialog.findViewById(R.id.tv_cancel).setOnClickListener(buttonListener);
		vDialog.findViewById(R.id.iv_close).setOnClickListener(buttonListener);
		vDialog.findViewById(R.id.tv_enter).setOnClickListener(buttonListener);

		getWindow().setGravity(Gravity.BOTTOM);
	}

	private void setupWheels(View vDialog) {
		yearWheel = (WheelView) vDialog.findViewById(R.id.wv_year);
		monthWheel = (WheelView) vDialog.findViewById(R.id.wv_month);
		dayWheel = (WheelView) vDialog.findViewById(R.id.wv_day);
		if (!showDay) {
			dayWheel.setVisibility(View.GONE);
		}
		calendar = Calendar.getInstance();
		if (initialDate != null) {
			calendar.setTime(initialDate);
		} else {
			// With no parsable date and a range over 50 years, the start year is 1990; the start
			// day is January 1 either way.
			if (yearCount > 50) {
				calendar.set(Calendar.YEAR, 1990);
			}
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DATE, 1);
		}
		Calendar minDate = Calendar.getInstance();
		// Today's date yearsBefore years back; only its year is used, as the first year item.
		minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - yearsBefore);
		YearWheelAdapter yearAdapter = new YearWheelAdapter(this, getContext(), minDate, yearCount);
		yearWheel.setViewAdapter(yearAdapter);
		// 设置highlight颜色的监听
		yearWheel.addChangingListener(new WheelChangeListener(this, yearType));

		// The index is the year's offset from the first item; with yearsBefore 5, a date two years
		// back lands on index 3.
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - minDate.get(Calendar.YEAR));
		oldYearIndex = calendar.get(Calendar.YEAR) - minDate.get(Calendar.YEAR);

		int origMonth = 12;
		// 自动计算到目前
		if (!showDay) {
			if (untilNow && (dateText.length() == 0 || dateText.equals("至今"))) {
				// The trailing item is the current year plus one, matching the year set on the
				// calendar here.
				yearWheel.setCurrentItem(yearCount - 1);
				oldYearIndex = yearCount - 1;
				calendar.set(Calendar.YEAR, DateUtil.currentYear() + 1);
			}
			// When the chosen year is the current one, the month wheel lists only months up to
			// this one; Date.getMonth is zero-based, hence the + 1.
			if ((untilNow && oldYearIndex == yearCount - 2) || (!untilNow && oldYearIndex == yearCount - 1)) {
				origMonth = new Date().getMonth() + 1;
			}
		}
		monthAdapter = new MonthWheelAdapter(this, getContext(), 1, origMonth);
		monthWheel.setViewAdapter(monthAdapter);
		// 设置highlight颜色的监听
		monthWheel.addChangingListener(new WheelChangeListener(this, monthType));
		// Month items start at 1, so the zero-based Calendar.MONTH is already the item index.
		oldMonthIndex = calendar.get(Calendar.MONTH);
		monthWheel.setCurrentItem(oldMonthIndex);

		Calendar minDay = Calendar.getInstance();
		minDay.set(Calendar.DATE, 1);
		// minDay is the 1st, so the day wheel always offers 1 to 31 whatever the month;
		// getSelectedDate clamps the result.
		dayAdapter = new DayWheelAdapter(this, getContext(), minDay, 31);
		dayWheel.setViewAdapter(dayAdapter);
		// 设置highlight颜色的监听
		dayWheel.addChangingListener(new WheelChangeListener(this, dayType));

		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		oldDayIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
	}

	// 切换选中项的highlight颜色
	final void highlightItems(WheelView wheel, int newIndex, int oldIndex) {
		// The count checks keep getItemView from being asked for an item beyond the adapter.
		if (newIndex < wheel.getViewAdapter().getItemsCount()) {
			((TextView) wheel.getItemView(newIndex).findViewById(R.id.txt_time)).setTextColor(Color.GRAY);
		}
		if (oldIndex < wheel.getViewAdapter().getItemsCount()) {
			((TextView) wheel.getItemView(oldIndex).findViewById(R.id.txt_time)).setTextColor(Color.BLACK);
		}
	}

	public Date getSelectedDate() {
		ILog.d("yearIndex-->" + yearIndex + ",oldYearIndex-->" + oldYearIndex + ",dayIndex-->" + dayIndex
				+ ",oldDayIndex-->" + oldDayIndex);
		ILog.d("monthIndex-->" + monthIndex + ",oldMonthIndex-->" + oldMonthIndex);
		// Works in deltas from the starting position: the target day is taken first, the day is
		// set to 1 so rolling the month cannot spill into the next one, year and month are rolled
		// without carrying into larger fields, then the day is clamped to the month's length.
		// Starting on January 31 and moving only the month wheel one step, with the day wheel
		// still on 31, gives February 28 or 29.
		int day = calendar.get(Calendar.DATE) + dayIndex - oldDayIndex;
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.YEAR, yearIndex - oldYearIndex);
		calendar.roll(Calendar.MONTH, monthIndex - oldMonthIndex);
		calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return calendar.getTime();
	}

	public void showDialog() {
		show();
		// Bottom placement and full width are applied to the window once it is shown.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** 选好日期后的回调 */
	public interface DateSelectListener {
		void onDateSelected(Date date);
	}

	/** 取消、关闭和确定按钮 */
	static class ButtonClickListener2 implements View.OnClickListener {
		private final YMDTimePickDialog dialog;

		ButtonClickListener2(YMDTimePickDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only the confirm button reports a date; all three buttons dismiss the dialog.
			if (v.getId() == R.id.tv_enter && dialog.listener != null) {
				dialog.listener.onDateSelected(dialog.getSelectedDate());
			}
			dialog.dismiss();
		}
	}

	/** 滚轮项：item_date_pick 布局，文字在 R.id.txt_time；从 first 起的 count 个数，带单位 */
	static class DateWheelAdapter extends AbstractWheelTextAdapter {
		private final int first;
		private final int count;
		private final String unit;

		DateWheelAdapter(Context context, int first, int count, String unit) {
			super(context, R.layout.item_date_pick, R.id.txt_time);
			this.first = first;
			this.count = count;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// First 1, index 4 and unit 月 give "5月".
			return (first + index) + unit;
		}
	}

	/** 从最早年份起的 count 个年份 */
	static class YearWheelAdapter extends DateWheelAdapter {
		YearWheelAdapter(YMDTimePickDialog dialog, Context context, Calendar minDate, int count) {
			super(context, minDate.get(Calendar.YEAR), count, "年");
		}
	}

	/** from 到 to 月 */
	static class MonthWheelAdapter extends DateWheelAdapter {
		MonthWheelAdapter(YMDTimePickDialog dialog, Context context, int from, int to) {
			// From 1 to 12 gives 12 items.
			super(context, from, to - from + 1, "月");
		}
	}

	/** 从 minDay 当天起的 count 天 */
	static class DayWheelAdapter extends DateWheelAdapter {
		DayWheelAdapter(YMDTimePickDialog dialog, Context context, Calendar minDay, int count) {
			super(context, minDay.get(Calendar.DAY_OF_MONTH), count, "日");
		}
	}

	/** 记下年、月、日滚轮的当前项并切换高亮 */
	static class WheelChangeListener implements OnWheelChangedListener {
		private final YMDTimePickDialog dialog;
		private final int type;

		WheelChangeListener(YMDTimePickDialog dialog, int type) {
			this.dialog = dialog;
			this.type = type;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (type == dialog.yearType) {
				dialog.yearIndex = newValue;
			} else if (type == dialog.monthType) {
				dialog.monthIndex = newValue;
			} else {
				dialog.dayIndex = newValue;
			}
			dialog.highlightItems(wheel, newValue, oldValue);
		}
	}
}
