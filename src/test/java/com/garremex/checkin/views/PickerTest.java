package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.view.BankTagPickDialog;
import com.garremex.view.wheel.widget.OnWheelChangedListener;
import com.garremex.view.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/** The wheel picker the pro diary uses to choose a roll call (SpartaFirstFragment). */
public class PickerTest extends AppTest {

	/**
	 * An array, so the anonymous listener can write the picked index.
	 */
	private final int[] picked = { -1 };

	private BankTagPickDialog dialog(String... options) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BankTagPickDialog d = new BankTagPickDialog(act, new BankTagPickDialog.DetailTagPickedListener() {
			@Override
			public void timePicked(int index) {
				picked[0] = index;
			}
		});
		d.setData(new ArrayList<String>(Arrays.asList(options)));
		d.goShow();
		// Lets the dialog lay out; the wheel test needs the wheel's real height.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void pickingRollCallReturnsTheIndexOfTheChosenRecord() {
		BankTagPickDialog d = dialog("03-01 10:00", "03-08 10:00");
		// the default position (3rd bank) is past the two records: the last one is current
		d.findViewById(R.id.btn_finish).performClick();
		assertEquals(1, picked[0]);

		// A new dialog with three records, so the pick is not left over from the first one.
		d = dialog("03-01 10:00", "03-08 10:00", "03-15 10:00");
		// setSelect(0) picks the first record over the default, last one.
		d.setSelect(0);
		d.findViewById(R.id.btn_finish).performClick();
		assertEquals(0, picked[0]);
	}

	@Test
	public void draggingTheWheelUpByOneRowSelectsTheNextItem() {
		BankTagPickDialog d = dialog("a", "b", "c", "d");
		d.setSelect(0);
		WheelView wheel = (WheelView) d.findViewById(R.id.wheel_detail_tag);
		final int[] change = new int[2];
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				change[0] = oldValue;
				change[1] = newValue;
			}
		});
		// One row is taken as a fifth of the wheel's height.
		float row = wheel.getHeight() / 5f;
		// Dragging up 0.6 of a row, from row 3 to row 2.4, is enough to move on one item.
		touch(wheel, MotionEvent.ACTION_DOWN, 3 * row);
		touch(wheel, MotionEvent.ACTION_MOVE, 2.4f * row);
		touch(wheel, MotionEvent.ACTION_UP, 2.4f * row);
		assertEquals(1, wheel.getCurrentItem());
		assertEquals(0, change[0]);
		assertEquals(1, change[1]);

		// dragging down past the first row stays on the first item
		touch(wheel, MotionEvent.ACTION_DOWN, row);
		touch(wheel, MotionEvent.ACTION_MOVE, 5 * row);
		touch(wheel, MotionEvent.ACTION_UP, 5 * row);
		assertEquals(0, wheel.getCurrentItem());
	}

	private static void touch(WheelView w, int action, float y) {
		// Down time and event time are the same; the event is recycled once it has been
		// dispatched.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		w.dispatchTouchEvent(e);
		e.recycle();
	}
}
