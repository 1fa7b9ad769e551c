/*
 * Shows a diary or discovery entry in a WebView loaded from the "diary_url" extra, and drives
 * likes, comments, scrolling and deletion by calling JavaScript functions in that page. initViews
 * reads the intent extras and, by recommendType, registers a WebDiaryJs bridge as "diary" or
 * "discovery" and sends one of three detail requests. onResponse then fills shareContent, content,
 * reviewCount and liked from the reply. Page callbacks such as postLikeError and postReviewAdded,
 * and the offline like path, post numbered empty messages to a DetailHandler. Dialog choices
 * return through onDialogItemClick, keyed by the dialog type built in onViewClick: 106 offers edit
 * or delete, 109 confirms the delete, 100 picks a share platform.
 */
package com.garremex.checkin.activity.diary;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.util.Logger;
import com.garremex.share.SharePlatform;
import com.garremex.share.ShareContentType;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.model.diary.GetDiaryDetailResp;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.WebDiaryJs;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.lang.reflect.InvocationTargetException;

public class DiaryDetailActivity extends XBaseActivity implements
		DialogCallback {

	LinearLayout contentLayout;

	WebView webView;

	TextView wordCountView;

	LinearLayout errorLayout;

	View footerView;

	ImageView toolbarImage;

	ImageView likeIcon;

	ImageView shareIcon;

	private TextView reviewCountView;

	private RelativeLayout commentPanel;

	private EditText commentInput;

	private TextView titleView;
	/**
	 * Passed on to VideoDiaryActivity when a diary with a non-zero diaryType is edited.
	 */
	private String videoUrl;
	/**
	 * Set only by the 43 and 10040 responses, so it stays null in discovery mode; sent as the
	 * "title" extra when opening VideoDiaryActivity.
	 */
	private String content;
	/**
	 * 0 opens DiaryEditActivity for editing; any other value opens VideoDiaryActivity.
	 */
	private int diaryType;
	/**
	 * 1 and 0 are diary modes and any other value is discovery mode; a value of 2 also makes
	 * shareTo use shareContent.url instead of url210.
	 */
	private int recommendType;
	/**
	 * Defaults to 0 when the "id" extra is missing; discovery mode requests details only when it
	 * is positive.
	 */
	private int diaryId;
	int reviewCount;
	Animator animator;
	private ShareContentItemEntity shareContent;
	private BaseDialog dialog;
	private String diaryUrl;
	/**
	 * Becomes true when a detail response reports likeStatus 1; the like click chooses between
	 * canclePraise() and praise() from it.
	 */
	boolean liked = false;
	/**
	 * Receives the numbered messages posted by the post* methods, the offline like path and
	 * MyWebChromeClient.
	 */
	Handler handler = new DetailHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(2130903073);
		initViews();
	}

	/**
	 * Hides the badge at zero and otherwise shows the number, e.g. reviewNum 3 shows "3".
	 */
	public void updateReviewCount() {
		if (reviewCount != 0) {
			reviewCountView.setVisibility(View.VISIBLE);
			reviewCountView.setText(String.valueOf(reviewCount));
		} else {
			reviewCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each branch registers its JavaScript bridge before loadUrl runs at the end, so the page can
	 * reach the bridge from its first script.
	 */
	@SuppressLint("JavascriptInterface")
	public void initViews() {

		setClickListener(2131558470);
		setClickListener(2131558573);
		setClickListener(2131558641);
		setClickListener(2131558642);
		setClickListener(2131558639);
		setClickListener(2131558646);
		setClickListener(2131558638);
		setClickListener(2131558439);
		setClickListener(2131558647);
		setClickListener(2131558645);
		commentInput = ((EditText) findViewById(2131558646));
		wordCountView = ((TextView) findViewById(2131558648));
		titleView = ((TextView) findViewById(2131558635));
		// Shows 140 minus the length with newlines removed, e.g. "ab\ncd" gives 140 - 4 = 136.
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				wordCountView
						.setText(String.valueOf(140
								- s.toString().replace("\n", "").length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Starting value before any text is typed.
		wordCountView.setText(String.valueOf(140));
		diaryUrl = getIntent().getStringExtra("diary_url");
		diaryType = getIntent().getIntExtra("diary_type", 0);
		videoUrl = getIntent().getStringExtra("videoUrl");
		diaryId = getIntent().getIntExtra("id", 0);
		Logger.log("DiaryDetailActivity.mDiaryId---->" + diaryId);
		recommendType = getIntent().getIntExtra("recommendType", 0);
		webView = (WebView) findViewById(2131558442);
		likeIcon = (ImageView) findViewById(2131558641);
		shareIcon = (ImageView) findViewById(2131558640);
		reviewCountView = (TextView) findViewById(2131558643);
		contentLayout = (LinearLayout) findViewById(2131558636);
		errorLayout = (LinearLayout) findViewById(2131558644);
		commentPanel = (RelativeLayout) findViewById(2131558645);
		footerView = findViewById(2131558669);

		webView.setWebViewClient(new DetailWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		// A single-column layout plus a wide viewport in overview mode fits the page to the screen
		// width; zoom is turned off.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setSupportZoom(false);

		// Diary detail: request 43, and the view that opens the edit/delete dialog is hidden.
		if (recommendType == 1) {
			WebDiaryJs diaryDetailJs = new WebDiaryJs(
					DiaryDetailActivity.this);
			webView.addJavascriptInterface(diaryDetailJs, "diary");
			loadDiaryDetail();
			findViewById(2131558470).setVisibility(View.GONE);
		} else if (recommendType == 0) {
			WebDiaryJs diaryDetailJs = new WebDiaryJs(
					DiaryDetailActivity.this);
			webView.addJavascriptInterface(diaryDetailJs, "diary");
			loadDiaryContent();

		} else {
			titleView.setText("\u8be6\u60c5");
			WebDiaryJs diaryDetailJs = new WebDiaryJs(
					DiaryDetailActivity.this);
			webView.addJavascriptInterface(diaryDetailJs, "discovery");
			findViewById(2131558470).setVisibility(View.GONE);
			if (diaryId > 0) {
				loadDiscoveryDetail();
			}
		}
		webView.loadUrl(diaryUrl);

	}

	/**
	 * initParams runs before params is filled; the reply reaches onResponse with flag 10141 and
	 * sets share data, review count and like state, but not content.
	 */
	private void loadDiscoveryDetail() {

		initParams();
		params.put("v", "2.1.2");
		params.put("discoveryId", diaryId);
		sendRequest(10141, params, false);
	}

	/**
	 * Reply arrives in onResponse as flag 43.
	 */
	private void loadDiaryDetail() {

		initParams();
		params.put("v", "2.0.0");
		params.put("diaryId", diaryId);
		sendRequest(43, params, false);
	}

	/**
	 * Reply arrives in onResponse as flag 10040.
	 */
	private void loadDiaryContent() {

		initParams();
		params.put("v", "2.0.0");
		params.put("diaryId", diaryId);
		sendRequest(10040, params, false);
	}

	@Override
	public void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch (viewId) {
		// Scrolls the page through its toTop() function.
		case 2131558439:
			webView.loadUrl("javascript:toTop()");
			break;
		case 2131558470:
			dialog = new BaseDialog(this, 106,
					2131361802, 0, this, true);
			dialog.show();
			break;
		// The keyboard is hidden before finishing.
		case 2131558573:
			if (commentInput != null) {
				hideKeyboard(commentInput);
			}
			finish();
			CommonUtils.overrideExitAnim(this);
			break;
		// Offline: shows a toast and posts message 2 when liked, 1 otherwise, the same messages
		// that postUnlikeError and postLikeError send.
		case 2131558641:
			if (!CommonUtils.isNetworkAvailable((Context) this)) {
				showToast("\u7f51\u7edc\u4e0d\u53ef\u7528");
				if (liked) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			} else {
				if (liked) {
					webView.loadUrl("javascript:canclePraise()");
				} else {
					webView.loadUrl("javascript:praise()");
				}
			}
			break;
		case 2131558642:
			// The share dialog opens only after a response has filled shareContent, which shareTo
			// dereferences; before that the tap does nothing.
			if (shareContent != null) {
				dialog = new BaseDialog(this, 100,
						2131361803, 2131361804, this, true);
				dialog.show();
			}
			break;
		case 2131558647:
			// Empty text is rejected. Otherwise newlines are dropped, backslashes are doubled
			// before quotes are escaped (so the added backslashes are not doubled), and the text
			// is passed as a single-quoted JavaScript string, e.g. it's becomes it\'s.
			String text = commentInput.getText().toString();
			if (text.length() == 0) {
				showToast("\u8bc4\u8bba\u4e0d\u80fd\u4e3a\u7a7a");
				return;
			}
			commentPanel.setVisibility(View.GONE);
			String tmp = text.replace("\n", "").replace("\\", "\\\\").replace("'", "\\'");
			hideKeyboard(commentInput);
			postReviewAdded();
			webView.loadUrl("javascript:postReview('" + tmp + "')");
			commentInput.getText().clear();
			break;
		case 2131558638:
			commentPanel.setVisibility(View.VISIBLE);
			showKeyboard(commentInput);
			break;
		// This id is commentPanel itself, so tapping the panel closes it and hides the keyboard.
		case 2131558645:
			commentPanel.setVisibility(View.GONE);
			hideKeyboard(commentInput);
			break;
		case 2131558639:
			webView.loadUrl("javascript:toAnchor()");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				CommonUtils.overrideExitAnim(this);
			}
			break;
		}
	}

	/**
	 * After the default handling, reuses the back-button branch to hide the keyboard and apply the
	 * exit animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onViewClick(2131558573);
	}

	@Override
	public void onResponse(Object data, int flag) {
		super.onResponse(data, flag);
		switch (flag) {
		case 10041:
			SimpleResp response = (SimpleResp) data;
			if ("success".equals(response.msg)) {
				setResult(RESULT_OK);
				finish();
				CommonUtils.overrideExitAnim(this);
			}
			break;
		
		// The three detail replies are handled the same way, except that 10141 leaves content
		// unset.
		case 10141:
			GetDiaryDetailResp response1 = (GetDiaryDetailResp) data;
			shareContent = response1.shareContent;
			 reviewCount = response1.reviewNum;
			updateReviewCount();
			if (response1.likeStatus ==  1) {
				liked = true;
				likeIcon.setImageResource(2130837870);
			}
			break;
		case 43:
			GetDiaryDetailResp response2 = (GetDiaryDetailResp) data;
			shareContent = response2.shareContent;
			 content = response2.content;
			 reviewCount = response2.reviewNum;
			updateReviewCount();
			if (response2.likeStatus ==  1) {
				liked = true;
				likeIcon.setImageResource(2130837870);
			}
			break;
		case 10040:
			GetDiaryDetailResp response3 = (GetDiaryDetailResp) data;
			shareContent = response3.shareContent;
			content = response3.content;
			reviewCount = response3.reviewNum;
			updateReviewCount();
			if (response3.likeStatus == 1) {
				liked = true;
				likeIcon.setImageResource(2130837870);
			}
			break;
		}
	}

	/**
	 * Reached only from the 109 confirm dialog; the reply comes back as flag 10041.
	 */
	private void deleteDiary() {

		initParams();
		params.put("v", "3.0");
		params.put("diaryId", diaryId);
		sendRequest(10041, params, false);
	}

	/**
	 * Appends the platform tag to the link, e.g. url210 followed by "weixin"; recommendType 2 uses
	 * url instead.
	 */
	private void shareTo(SharePlatform platform, String source) {
		if (recommendType == 2) {
			share(shareContent.url + source,
					shareContent.title, shareContent.text,
					shareContent.imagePath, ShareContentType.Link, platform);
		} else {
			share(shareContent.url210 + source,
					shareContent.title, shareContent.text,
					shareContent.imagePath, ShareContentType.Link, platform);
		}
	}

	@Override
	public void onDialogItemClick(int dialogType, int id) {
		switch (dialogType) {
		case 106:
			switch (id) {
			case 2131558452:
				dialog.dismiss();
				break;
			// Routes by diaryType and uses request 12, which onActivityResult handles.
			case 2131558487:
				if (diaryType == 0) {
					Intent intent = new Intent(DiaryDetailActivity.this,
							DiaryEditActivity.class);
					intent.putExtra("id", diaryId);
					startActivityForResult(intent, 12);
				} else {
					Intent intent = new Intent(DiaryDetailActivity.this,
							VideoDiaryActivity.class);
					intent.putExtra("id", diaryId);
					intent.putExtra("title", content);
					intent.putExtra("videoUrl", videoUrl);
					startActivityForResult(intent, 12);
				}
				CommonUtils.overrideEnterAnim(this);
				dialog.dismiss();
				break;
			// Replaces the menu with the 109 confirm dialog; the dialog field now points at the
			// new one.
			case 2131558489:
				dialog.dismiss();
				dialog = new BaseDialog(this,
						109,
						2131361799, 2131361804, this, true);
				dialog.show();
				break;
			default:
				break;
			}
			break;
		// Any item dismisses the dialog; only 2131558487 deletes.
		case 109:
			switch (id) {
			case 2131558487:
				deleteDiary();
				break;
			}
			dialog.dismiss();
			break;
		// Dismissed first; each item maps to a platform and its link tag.
		case 100:
			dialog.dismiss();
			switch (id) {
			case 2131558490:
				shareTo(SharePlatform.WeChat, "weixin");
				break;
			case 2131558491:
				shareTo(SharePlatform.Circle, "weixincircle");
				break;
			case 2131558489:
				shareTo(SharePlatform.Sina, "weibo");
				break;
			case 2131558487:
				shareTo(SharePlatform.QQ, "qq");
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Calls WebView.onResume through reflection; a missing method or failed call is only printed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			try {
				webView.getClass().getMethod("onResume")
						.invoke(webView, (Object[]) null);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * An empty FrameLayout replaces the content view to detach the WebView before it is destroyed;
	 * nulling the field makes the null checks in onResume and onPause skip it.
	 */
	@Override
	protected void onDestroy() {
		if (webView != null) {
			setContentView(new FrameLayout(this));
			webView.stopLoading();
			webView.clearHistory();
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	/**
	 * When finishing, about:blank is loaded before the reflective onPause so the page stops its
	 * content.
	 */
	@Override
	protected void onPause() {
		if (this.isFinishing()) {
			webView.loadUrl("about:blank");
		}
		if (webView != null) {
			try {
				webView.getClass().getMethod("onPause")
						.invoke(webView, (Object[]) null);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		super.onPause();

	}

	/**
	 * postRefresh and postReload both send message 4.
	 */
	public void postRefresh() {
		handler.sendEmptyMessage(4);
	}

	public void onDismiss() {

	}

	public void postLikeError() {
		handler.sendEmptyMessage(1);
	}

	public void postUnlikeError() {
		handler.sendEmptyMessage(2);
	}

	public void onReset() {
	}

	public void onJsNotify() {
	}

	public void postReload() {
		handler.sendEmptyMessage(4);
	}

	public void postReviewAdded() {
		handler.sendEmptyMessage(3);
	}

	/**
	 * For every title, message 0 is posted after 1500 ms. Titles containing "error", "Error",
	 * "404", "500" or either of the two other phrases show errorLayout; all others show
	 * contentLayout. Neither layout is hidden here.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			handler.sendEmptyMessageDelayed(0, 1500);
			if (title.contains("error") || title.contains("Error")
					|| title.contains("404") || title.contains("500")
					|| title.contains("\u627e\u4e0d\u5230\u7f51\u9875")
					|| title.contains("\u627e\u4e0d\u5230\u9875\u9762")) {
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			super.onReceivedTitle(view, title);
		}
	}
}
