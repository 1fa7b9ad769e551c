/*
 * Builds a dialog pinned to the bottom of the screen; the type code given to a constructor picks
 * its layout and setup method. Each setup method inflates a layout, stores the callback and views
 * in fields, sets the content view and calls applyWindowLayout. Taps go through the shared
 * clickListener, which reports the dialog type and view id. For item views it then reports the
 * item index and dismisses. A press that reaches the root view itself dismisses the dialog through
 * touchListener.
 */
package com.garremex.view.wheel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

import java.util.ArrayList;

public class BaseDialog extends Dialog {

	private TextView titleText;

	private TextView secondText;

	private TextView thirdText;

	private TextView fourthText;

	private Button confirmButton;

	/**
	 * Each setup method sets this, and clickListener reads it for every tap.
	 */
	DialogCallback callback;

	private Resources resources;

	/**
	 * Root of the inflated layout. touchListener is attached here, so a press on the root itself
	 * closes the dialog.
	 */
	View rootView;

	private RelativeLayout optionLayout;

	private TextView contentText;

	private TextView subtitleText;


	/**
	 * Only passes the theme to Dialog; no layout, callback or listeners are set here.
	 */
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * content is a string-array resource id for the item texts, and icon is a typed-array id of
	 * drawables. itemStyle picks the layout: 104 gives the two-text layout, 110 the single-text
	 * one. Style 100 is the one that shows icons and uses hasOption. An unlisted style leaves the
	 * dialog without content.
	 */
	public BaseDialog(Activity context, int itemStyle, int content,
					  int icon, DialogCallback callback, boolean hasOption) {
		super(context, R.style.ActionSheetDialogStyle);
		// Stored before setup so that clickListener can pass it back with each tap.
		this.dialogType = itemStyle;
		switch (itemStyle) {
			case 100:
				setupFourItem(context,content,icon,callback,hasOption);
				break;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 108:
			case 112:
			case 113:
			case 114:
				setupTwoText(context, content, callback);
				break;
			case 109:
			case 110:
			case 111:
				setupSingleText(context, content,callback);
				break;
			case 120:
				setupThreeText(context,content,icon,callback,hasOption);
				break;
			default:
				break;
		}
	}


	/**
	 * Only type 107 builds the message layout. Here content and subTitle are plain strings, not
	 * resource ids.
	 */
	public BaseDialog(Activity context, int dialogType,
			DialogCallback callback, boolean noContent, String content, String subTitle) {
		super(context, R.style.ActionSheetDialogStyle);
		this.dialogType = dialogType;
		switch (dialogType) {
		case 107:
			setupMessage(context, callback, noContent, content, subTitle);
			break;
		default:
			break;
		}
	}
	
	private void setupSingleText(Activity context,int singleText, DialogCallback callback) {
		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.callback = callback;
		this.rootView = localLayoutInflater
				.inflate(R.layout.dialog_single_text, null);
		titleText = (TextView)rootView.findViewById(R.id.textItem1);
		confirmButton = (Button) rootView.findViewById(R.id.confirmButton);
		optionLayout = (RelativeLayout) rootView
				.findViewById(R.id.dialog_oporate);
		setContentView(rootView);
		applyWindowLayout(context);
		String[] items = new String[] {};
		// An id of 0 skips the resource lookup and leaves the array empty.
		if (singleText != 0) {
			items = resources.getStringArray(singleText);
		}
		ArrayList<TextView> views = new ArrayList<TextView>();
		views.add(titleText);
		titleText.setVisibility(View.VISIBLE);
		// Only the first array entry is shown, so the array needs at least one element.
		titleText.setText(items[0]);

		titleText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		this.rootView.setOnTouchListener(touchListener);

	}

	private void setupThreeText(Activity context,int threeItem,int value,DialogCallback callback,boolean flag) {
		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.callback = callback;
		this.rootView = localLayoutInflater
				.inflate(R.layout.dialog_three_text, null);
		titleText = (TextView)rootView.findViewById(R.id.textItem1);
		secondText = (TextView)rootView.findViewById(R.id.textItem2);
		thirdText = (TextView)rootView.findViewById(R.id.textItem3);
		confirmButton = (Button) rootView.findViewById(R.id.confirmButton);
		optionLayout = (RelativeLayout) rootView
				.findViewById(R.id.dialog_oporate);
		setContentView(rootView);
		applyWindowLayout(context);
		String[] items = new String[] {};
		if (threeItem != 0) {
			items = resources.getStringArray(threeItem);
		}
		ArrayList<TextView> views = new ArrayList<TextView>();
		views.add(titleText);
		views.add(secondText);
		views.add(thirdText);
		// Items fill the views in order and any views past the array length are hidden. A
		// two-entry array shows textItem1 and textItem2 and hides textItem3. The array may hold at
		// most three entries, one per view.
		for(int i=0;i<items.length;i++)
		{
			views.get(i).setVisibility(View.VISIBLE);
			views.get(i).setText(items[i]);
		}
		for(int i=items.length;i<views.size();i++)
		{
			views.get(i).setVisibility(View.GONE);
		}

		titleText.setOnClickListener(clickListener);
		secondText.setOnClickListener(clickListener);
		thirdText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		this.rootView.setOnTouchListener(touchListener);
	}

	private void setupFourItem(Activity context, int fourItem, int value,
			DialogCallback callback, boolean flag) {
		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.callback = callback;
		this.rootView = localLayoutInflater.inflate(R.layout.dialog_four_item,
				null);
		titleText = (TextView) rootView.findViewById(R.id.textItem1);
		secondText = (TextView) rootView.findViewById(R.id.textItem2);
		thirdText = (TextView) rootView.findViewById(R.id.textItem3);
		fourthText = (TextView) rootView.findViewById(R.id.textItem4);
		confirmButton = (Button) rootView.findViewById(R.id.confirmButton);
		optionLayout = (RelativeLayout) rootView
				.findViewById(R.id.dialog_oporate);
		// The icon array drives the loop, so the string array needs at least as many entries as
		// there are icons, and at most four icons fit. With three icons, textItem4 is hidden.
		int[] values = new int[] {};
		String[] items = new String[] {};
		if (value != 0) {
			values = getResourceIds(value);
		}
		if (fourItem != 0) {
			items = resources.getStringArray(fourItem);
		}
		ArrayList<TextView> views = new ArrayList<TextView>();
		views.add(titleText);
		views.add(secondText);
		views.add(thirdText);
		views.add(fourthText);
		for (int i = 0; i < values.length; i++) {
			views.get(i).setVisibility(View.VISIBLE);
			views.get(i).setCompoundDrawablesWithIntrinsicBounds(
					null,
					resources.getDrawable(values[i]),
					null, null);
			views.get(i).setText(items[i]);
		}
		for (int i = values.length; i < views.size(); i++) {
			views.get(i).setVisibility(View.GONE);
		}
		// flag toggles the optionLayout row. The other setup methods leave its visibility as the
		// layout defines it.
		if (flag) {
			optionLayout.setVisibility(View.VISIBLE);
		} else {
			optionLayout.setVisibility(View.GONE);
		}
		setContentView(rootView);
		applyWindowLayout(context);

		titleText.setOnClickListener(clickListener);
		secondText.setOnClickListener(clickListener);
		thirdText.setOnClickListener(clickListener);
		fourthText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		this.rootView.setOnTouchListener(touchListener);
	}

	private void setupTwoText(Activity context, int twoText,
			DialogCallback callback) {
		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.callback = callback;
		this.rootView = localLayoutInflater.inflate(R.layout.dialog_two_text,
				null);
		titleText = (TextView)rootView.findViewById(R.id.textItem1);
		secondText = (TextView)rootView.findViewById(R.id.textItem2);
		confirmButton = (Button) rootView.findViewById(R.id.confirmButton);
		optionLayout = (RelativeLayout) rootView
				.findViewById(R.id.dialog_oporate);
		setContentView(rootView);
		applyWindowLayout(context);
		String[] items = new String[] {};
		if (twoText != 0) {
			items = resources.getStringArray(twoText);
		}
		ArrayList<TextView> views = new ArrayList<TextView>();
		views.add(titleText);
		views.add(secondText);
		for(int i=0;i<items.length;i++)
		{
			views.get(i).setVisibility(View.VISIBLE);
			views.get(i).setText(items[i]);
		}
		for(int i=items.length;i<views.size();i++)
		{
			views.get(i).setVisibility(View.GONE);
		}

		titleText.setOnClickListener(clickListener);
		secondText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		this.rootView.setOnTouchListener(touchListener);
	}
	
	private void setupMessage(Activity context,DialogCallback callback2,boolean noContent,String content,String subTitle)
	{
		LayoutInflater localLayoutInflater = (LayoutInflater) context
		.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.callback = callback2;
		rootView = localLayoutInflater.inflate(R.layout.dialog_message,
				null);
		confirmButton = (Button) rootView.findViewById(R.id.confirmButton);
		contentText = (TextView)rootView.findViewById(R.id.textContent);
		subtitleText = (TextView)rootView.findViewById(R.id.textTitle);
		contentText.setText(content);
		subtitleText.setText(subTitle);
		// noContent true shows the content text and false hides it. The subtitle's visibility is
		// left as the layout sets it.
		if(noContent)
		{
			contentText.setVisibility(View.VISIBLE);
		}
		else
		{
			contentText.setVisibility(View.GONE);
		}
		setContentView(rootView);
		applyWindowLayout(context);
		
		confirmButton.setOnClickListener(clickListener);
		this.rootView.setOnTouchListener(touchListener);
	}




	/**
	 * Anchors the window at the bottom with wrap-content height and the width RopUtils.getWidth
	 * returns. The window background is made transparent so only the layout's own background
	 * shows.
	 */
	public void applyWindowLayout(Context context) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		Rect rect = new Rect();
		View view = dialogWindow.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = RopUtils.getWidth(context);

		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// The changed height and width take effect only once the attributes are set back on the
		// window.
		dialogWindow.setAttributes(lp);
	}

	int dialogType;

	/**
	 * Copies a typed-array resource into plain drawable ids; any entry that is not a resource
	 * becomes 0. The TypedArray is recycled before returning.
	 */
	private int[] getResourceIds(int values) {
		TypedArray typedArray = resources.obtainTypedArray(values);
		int[] ids = null;
		if (typedArray != null) {
			int length = typedArray.length();
			ids = new int[length];
			for (int i = 0; i < length; i++) {
				ids[i] = typedArray.getResourceId(i, 0);
			}
		}
		typedArray.recycle();
		return ids;
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN dismisses and consumes the event; other actions return false and
			// pass on. Clickable child views take their own touches, so this fires for presses on
			// the root outside them.
			int touchAction = event.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN) {
				dismiss();
				return true;
			}
			return false;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the pressed state before the dialog closes.
			v.setPressed(false);
			// Every tap is first reported with the dialog type and view id, confirm-button taps
			// included, before any index callback.
			callback.onDialogItemClick(dialogType, v.getId());
			switch (v.getId()) {

			// textItem1 to textItem4 map to indexes 0 to 3. A tap on textItem3 sends
			// DialogCallbackActionCallback1 with 2, then dismisses.
			case R.id.textItem1:
				callback.onCallback(DialogCallbackAction.DialogCallbackActionCallback1,0);
				dismiss();
				break;
			case R.id.textItem2:
				callback.onCallback(DialogCallbackAction.DialogCallbackActionCallback1,1);
				dismiss();
				break;
			case R.id.textItem3:
				callback.onCallback(DialogCallbackAction.DialogCallbackActionCallback1,2);
				dismiss();
				break;
			case R.id.textItem4:
				callback.onCallback(DialogCallbackAction.DialogCallbackActionCallback1,3);
				dismiss();
				break;
			case R.id.confirmButton:
				// Every type the constructors handle, 100 to 120, lies in this range. So the
				// confirm button sends the cancel action with index 0 and then dismisses.
				if (dialogType >= 100 & dialogType < 200) {
					callback.onCallback(DialogCallbackAction.DialogCallbackActionCancle, 0);
					dismiss();
				}
				break;
			}
		}
	};

}
