/*
 * Base activity that handles requests, dialogs, analytics and sharing for its subclasses. A
 * subclass calls initParam to fill the shared mParams, adds its own fields, then calls sendRequest
 * with a request id. That id selects the URL, method name and HTTP verb through XURLRes, and
 * sendRequestWithURL adds the session, coach and signature before dispatching. Responses return
 * through the onSuccess and onFailure overrides, which close any progress dialog. mApp is set in
 * onCreate and is read on every request, so it must be set before any request is sent.
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welrozo.statistics.HuPuMountInterface;
import com.pridatra.base.BaseActivity;
import com.pridatra.common.DeviceInfo;
import com.pridatra.common.ILog;
import com.pridatra.net.http.PanHttpReqParam;
import com.pridatra.net.http.PanResponseHandler;
import com.pridatra.net.http.PanResponseHandler.MessageData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.XURLRes;
import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.XPaser;
import com.garremex.share.UmengShareUtil;
import com.garremex.share.ShareContentType;
import com.garremex.share.SharePlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class XBaseActivity extends BaseActivity {

	/**
	 * Set by showShare to the activity passed in, and finished by postShareSuccessInfo.
	 */
	public Activity mAct;

	public CheckInApp mApp;

	/**
	 * Assigned only when a request asks for a dialog, and cleared by cancelProgressBar.
	 */
	ProgressDialog mProgressDialog;

	Dialog mCustomDialog;

	UmengShareUtil shareUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (CheckInApp) getApp();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public void initParam() {
		super.initParam();
		// These fixed keys are added after the base class's initParam. Callers add their request
		// fields afterwards, and postShareSuccessInfo overwrites v.
		mParams.put("appKey", "android_user");
		mParams.put("v", "1.0");
		mParams.put("format", "json");
		mParams.put("uuid", DeviceInfo.getDeviceInfo(this));
	}

	/**
	 * Returns the activity's own mParams object, so changes the caller makes affect later requests
	 * that reuse it.
	 */
	public PanHttpReqParam getInitParam() {
		initParam();
		return mParams;
	}

	@Override
	public boolean sendRequestWithURL(String url, PanHttpReqParam params, PanResponseHandler responseHandler,
			boolean showDialog) {
		boolean isSucc = false;
		// When there is no network it shows a toast and returns false; nothing is sent and no
		// dialog is shown.
		if (DeviceInfo.isNetWorkEnable(this)) {
			params.put("sessionId", mApp.getSession());
			// coachId is added only when it is positive, for example before login sets it.
			if (mApp.getCoachId() > 0)
				params.put("coachId", mApp.getCoachId());
			params.put("method", XURLRes.getMethod(responseHandler.mReqType));
			// The sign is computed last, over the map that already holds sessionId, coachId and
			// method, so any parameter put after this line is not covered by it.
			params.put("sign", RopUtils.sign(params.getParamMap(), "YOUR_APP_SECRET"));

			// The request id decides whether POST or GET is used.
			if (XURLRes.getInstance().isPost(responseHandler.mReqType)) {
				mBaseApp.mHttpClient.post(this, url, params, responseHandler);
			} else {
				mBaseApp.mHttpClient.get(this, url, params, responseHandler);
			}

			if (showDialog)
				mProgressDialog = ProgressDialog.show(this, null, null);
			isSucc = true;
		} else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}
		return isSucc;
	}

	public boolean sendRequestWithNamespace(String namespace, PanResponseHandler responseHandler, PanHttpReqParam params,
			boolean showDialog) {
		String url = XURLRes.getInstance().getUrl(responseHandler.mReqType, namespace);
		return sendRequestWithURL(url, params, responseHandler, showDialog);
	}

	public boolean sendRequest(int reqId, PanHttpReqParam params, boolean showDialog) {
		PanResponseHandler responseHandler = new PanResponseHandler(this, reqId);
		return sendRequest(responseHandler, params, showDialog);
	}

	public boolean sendRequest(PanResponseHandler responseHandler, PanHttpReqParam params, boolean showDialog) {
		String url = XURLRes.getInstance().getUrl(responseHandler.mReqType, null);
		return sendRequestWithURL(url, params, responseHandler, showDialog);
	}

	/**
	 * The cast requires a String response; any other type would throw ClassCastException.
	 */
	public Object paserObj(Object obj, int reqType) {
		Object br = XPaser.PaserData((String) obj, reqType);
		return br;
	}

	public void replaceContent(Fragment fragment, int fragmentResId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(fragmentResId, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Type 0 slides the new fragment in from the right, type 1 from the left, and any other type
	 * uses no custom animation. commitAllowingStateLoss lets the commit go through even after
	 * state has been saved.
	 */
	public void replaceContent(Fragment fragment, int fragmentResId, int type) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (type == 0)
			transaction.setCustomAnimations(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
		else if (type == 1)
			transaction.setCustomAnimations(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
		transaction.replace(fragmentResId, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onFailure(Throwable error, int reqType) {
		super.onFailure(error, reqType);
		cancelProgressBar();
	}

	@Override
	public void onSuccess(Object obj, int reqType, MessageData msg) {
		super.onSuccess(obj, reqType, msg);
		cancelProgressBar();
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		cancelProgressBar();
	}

	/**
	 * A BaseEntity with code above 0 fails and toasts its solution text. Any String fails
	 * silently. Everything else, null included, passes.
	 */
	public boolean isFail(Object obj) {
		boolean isFail = false;

		if (obj instanceof BaseEntity) {
			BaseEntity b = (BaseEntity) obj;
			if (b.code > 0) {
				isFail = true;
				showToast(b.solution);
			}
		} else if (obj instanceof String) {
			isFail = true;
		}
		return isFail;
	}

	public void showCustomDialog(int title, int msg1, int msg2, int button1, int button2) {

	}

	/**
	 * Dismisses any earlier custom dialog first, so only one is tracked at a time. The layout size
	 * is set after show.
	 */
	public void showCustomDialog(int viewRes) {
		LayoutInflater vi = LayoutInflater.from(this);
		View v = vi.inflate(viewRes, null);

		cancelCustomDialog();
		mCustomDialog = new Dialog(this, R.style.BaseDialog);

		mCustomDialog.setContentView(v);
		mCustomDialog.setCancelable(false);
		mCustomDialog.getWindow().setGravity(Gravity.CENTER);
		mCustomDialog.show();
		mCustomDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void cancelCustomDialog() {
		if (mCustomDialog != null)
			mCustomDialog.dismiss();
		mCustomDialog = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 虎扑统计方法 * */
		HuPuMountInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 虎扑统计方法 * */

		HuPuMountInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 虎扑统计方法 * */

		HuPuMountInterface.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		/** 虎扑统计方法 * */
		HuPuMountInterface.onPause(this);
		// Closing the progress dialog on stop keeps it from outliving the visible screen when a
		// response arrives late.
		cancelProgressBar();
	}

	/**
	 * Cancels the dialog only if it is showing, but clears the reference in either case.
	 */
	private void cancelProgressBar() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing())
				mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Each event goes to both analytics libraries.
	 */
	public void onEvent(String event) {
		HuPuMountInterface.onEvent(this, event);
		MobclickAgent.onEvent(this, event);
	}

	public void onEvent(String key, String value) {
		HuPuMountInterface.onEvent(this, key, value);
		MobclickAgent.onEvent(this, key, value);
	}

	public void showShare(String diaryId, String title, String titleUrl, String content, String contentUrl,
			String imgUrl, int recommend, Context context, SHARE_MEDIA platform) {
		mAct = (Activity) context;
		shareUtil = new UmengShareUtil(this);
		// The content string fills all four text slots of the share. This overload posts with type
		// 0, which postShareSuccessInfo later maps to request 10044.
		shareUtil.initSharePlatform(title, contentUrl, content, content, content, content, imgUrl);
		ILog.d("title==>" + title);
		ILog.d("content==>" + content);
		shareUtil.postShare(platform, diaryId, recommend, 0);
	}

	/** 带类型的分享 **/
	public void showShare(String diaryId, String title, String titleUrl, String content, String contentUrl,
			String imgUrl, int recommend, Context context, SHARE_MEDIA platform, int type) {
		mAct = (Activity) context;
		shareUtil = new UmengShareUtil(this);
		shareUtil.initSharePlatform(title, contentUrl, content, content, content, content, imgUrl);
		ILog.d("title==>" + title);
		ILog.d("content==>" + content);
		shareUtil.postShare(platform, diaryId, recommend, type);
	}

	/** 分享链接或图片(不上报分享记录)；图片分享时 imageUrl 为本地路径 */
	public void share(String url, String title, String text, String imageUrl, ShareContentType contentType,
			SharePlatform platform) {
		SHARE_MEDIA media;
		// WeChat, Circle and QQ map directly, and any other platform falls back to SINA.
		switch (platform) {
		case WeChat:
			media = SHARE_MEDIA.WEIXIN;
			break;
		case Circle:
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case QQ:
			media = SHARE_MEDIA.QQ;
			break;
		default:
			media = SHARE_MEDIA.SINA;
			break;
		}
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The URL is attached only for link content; for image shares imageUrl carries the local
		// path and the URL is null.
		controller.setShareContent(title, text, contentType == ShareContentType.Link ? url : null, imageUrl);
		controller.postShare(this, media, null);
	}

	/**
	 * 分享成功后调用的方法
	 * */
	public void postShareSuccessInfo(String diaryId, String channel, int recommend, int type) {
		// Overrides v to "4.0" after initParam sets it. sessionId and coachId are put here and set
		// again in sendRequestWithURL. Type 0 reports through 10044 and any other type through
		// 10113. mAct must already have been set by showShare, because it is finished at the end.
		initParam();
		mParams.put("v", "4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("diaryId", diaryId);
		mParams.put("channel", channel);
		mParams.put("recommend", recommend);
		if (type == 0) {
			sendRequest(10044, mParams, false);
		} else {
			sendRequest(10113, mParams, false);
		}
		mAct.finish();
	}

	public enum PlateForm {
		QQ, QQ_ZONE, WEIXIN, CYCLE
	}

	public void hideKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
	}

}
