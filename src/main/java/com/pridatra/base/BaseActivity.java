/*
 * Base screen for the app's activities: it sits in the application's activity stack while alive
 * and sends HTTP requests through the application's shared client only when the network is up.
 * Results come back through empty IHttpResponse callbacks that subclasses override. It also builds
 * alert dialogs whose buttons are picked by a bit mask, and sends view clicks through one shared
 * listener to treatClickEvent.
 */
package com.pridatra.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.pridatra.common.DeviceInfo;
import com.pridatra.net.http.IHttpResponse;
import com.pridatra.net.http.PanHttpReqParam;
import com.pridatra.net.http.PanResponseHandler;

public class BaseActivity extends FragmentActivity implements IHttpResponse {
	public PanHttpReqParam mParams;

	public BaseApplication mBaseApp;
	protected AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseApp = ((BaseApplication) getApplication());
		// Paired with removeFromStack in onDestroy, so the stack holds only activities created and
		// not yet destroyed.
		mBaseApp.addActivitToStack(this);
		// Created only when still null, so a value set in a subclass field initializer survives.
		if (mParams == null) {
			mParams = new PanHttpReqParam();
		}

	}

	@Override
	protected void onDestroy() {
		if (mBaseApp != null) {
			mBaseApp.removeFromStack(this);
		}
		super.onDestroy();
	}

	public boolean sendRequestWithURL(String url, PanHttpReqParam params, PanResponseHandler responseHandler) {
		return sendRequestWithURL(url, params, responseHandler, false);
	}

	/**
	 * Returns true only when the network is up and the request was handed to the application's
	 * client; otherwise a short toast is shown and nothing is sent.
	 */
	public boolean sendRequestWithURL(String url, PanHttpReqParam params, PanResponseHandler responseHandler,
			boolean showDialog) {
		boolean bRet = false;
		if (DeviceInfo.isNetWorkEnable(this)) {
			mBaseApp.mHttpClient.sendRequest(this, url, params, responseHandler);
			bRet = true;
		} else {
			Toast.makeText(this, "没有网络，请稍候再试。", Toast.LENGTH_SHORT).show();
		}

		return bRet;
	}

	/**
	 * Empty callbacks; subclasses override the ones they need and tell requests apart by aReqType.
	 */
	@Override
	public void onSuccess(Object aData, int aReqType) {
	}

	@Override
	public void onSuccess(Object aData, int aReqType, PanResponseHandler.MessageData aMsgData) {
	}

	@Override
	public void onFailure(Throwable aError, int aReqType) {
	}

	public void initParam() {
		mParams.clear();
	}

	public BaseApplication getApp() {
		return this.mBaseApp;
	}

	/**
	 * count is a bit mask: 1 adds the button labelled negativeId and 2 the one labelled
	 * positiveId, so 3 shows both and 0 none. Each call replaces mDialog with the dialog just
	 * shown.
	 */
	public void showCustomDialog(final int id, String msg, int count, int negativeId, int positiveId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setMessage(msg);

		if ((count & 1) > 0)
			builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickPositiveButton(id);
				}
			});
		if ((count & 2) > 0)
			builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickNegativeButton(id);
				}
			});
		this.mDialog = builder.create();
		this.mDialog.show();

	}

	/**
	 * Same bit mask, with message and title as string resources; a title of 0 or less leaves the
	 * dialog untitled.
	 */
	public void showCustomDialog(final int id, int title, int msg, int count, int negativeId, int positiveId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setMessage(msg);

		if (title > 0)
			builder.setTitle(title);
		if ((count & 1) > 0)
			builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickPositiveButton(id);
				}
			});
		if ((count & 2) > 0)
			builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickNegativeButton(id);
				}
			});
		this.mDialog = builder.create();
		this.mDialog.show();

	}

	/**
	 * Same bit mask, with the button labels s1 and s2 given as strings.
	 */
	public void showCustomDialog(final int id, int title, String msg, int count, String s1, String s2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setMessage(msg);

		if (title > 0)
			builder.setTitle(title);
		if ((count & 1) > 0)
			builder.setNegativeButton(s1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickPositiveButton(id);
				}
			});
		if ((count & 2) > 0)
			builder.setPositiveButton(s2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickNegativeButton(id);
				}
			});
		this.mDialog = builder.create();
		this.mDialog.show();

	}

	/**
	 * All views share one Click instance created on first use; ids not found in the layout are
	 * ignored.
	 */
	public void setOnClickListener(int id) {
		if (null == this.click) {
			this.click = new Click();
		}
		View view = findViewById(id);
		if (view != null)
			view.setOnClickListener(this.click);
	}

	public void treatClickEvent(int aId) {

	}

	public void treatClickEvent(View v) {
	}

	public Click click;

	/**
	 * Calls treatClickEvent(int) and then treatClickEvent(View), so subclasses may override
	 * either.
	 */
	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			treatClickEvent(id);
			treatClickEvent(v);
		}
	}

	/**
	 * onQuit moves to the home screen and finishes this activity before the application's own quit
	 * runs.
	 */
	public void quit() {
		onQuit();
		mBaseApp.quit();
	}

	public void onQuit() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Removes the Activity-managed dialog registered under id; subclasses override to act on the
	 * choice.
	 */
	public void clickPositiveButton(int id) {
		this.removeDialog(id);
	}

	public void clickNegativeButton(int id) {
		this.removeDialog(id);
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
