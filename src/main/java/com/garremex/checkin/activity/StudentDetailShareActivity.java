/*
 * Shows a member's home page in a WebView and offers to share its link to social platforms or by a
 * server-sent SMS. The URL, title, image and ids come from the intent. The loading overlay is
 * hidden either when WebViewClient reports the page finished or when MyWebChromeClient, judging
 * the page title, sends 0 or 1 to messageHandler; 1 also shows a load-failure toast. Share buttons
 * call the inherited share method with the page link, while the SMS button sends memberId and
 * teamId to the server under tag 10164 and closes the share panel once the server answers.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.share.ShareContentType;
import com.garremex.share.SharePlatform;

/**
 * 学员主页
 * 
 */
public class StudentDetailShareActivity extends XBaseActivity{
	
	WebView webView;
	TextView tvHeader;
	private TextView titleText;
	
	private long memberId;
	private long teamId;
	private String memberHomeUrl;
	private String memberName;
	private String shareTitle;
	private String shareImageUrl;
	
	private RelativeLayout sharePanel;
	private View overlayView;
	private TextView tvShareHint;
	
	ImageView loadingImage;
	
	/**
	 * Hides overlayView, the loading layout found by rl_loading_layout, not the share panel. It
	 * acts only while that view is visible, so the two callers (page finished and title message)
	 * fade it out once.
	 */
	final void hideSharePanel(){
		if(overlayView.getVisibility() == View.VISIBLE){
			overlayView.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
			overlayView.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					overlayView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_home);
		
		initViews();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		switch (viewId) {
		case R.id.header_back_image:
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.layout_header_share: //分享面板弹出
			// The share panel is a visibility toggle only; its close icon or a tap on its own area
			// hides it again.
			sharePanel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_share_close: //分享面板关闭
		case R.id.panel_share_layout: //点击分享面板区域
			sharePanel.setVisibility(View.GONE);
			break;
		case R.id.bt_share_by_qq:
			// QQ and Sina receive a single space as the description, while WeChat and Moments
			// reuse the title.
			this.share(memberHomeUrl, shareTitle, " ", shareImageUrl, ShareContentType.Link, SharePlatform.QQ);
			break;
		case R.id.bt_share_by_sina:
			this.share(memberHomeUrl, shareTitle, " ", shareImageUrl, ShareContentType.Link, SharePlatform.Sina);
			break;
		case R.id.bt_share_by_wechat:
			this.share(memberHomeUrl, shareTitle, shareTitle, shareImageUrl, ShareContentType.Link, SharePlatform.WeChat);
			break;
		case R.id.bt_share_by_wechat_circle:
			this.share(memberHomeUrl, shareTitle, shareTitle, shareImageUrl, ShareContentType.Link, SharePlatform.Circle);
			break;
		case R.id.bt_share_by_message: //短信分享
			shareByMessage();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailure(Throwable error, int tag) {
		super.onFailure(error, tag);
	}
	
	protected void initViews(){
		setOnClickListener(R.id.header_back_image);
		setOnClickListener(R.id.layout_header_share); //分享按钮
		setOnClickListener(R.id.iv_share_close); //选择面板关闭
		setOnClickListener(R.id.panel_share_layout); //选择面板区域
		setOnClickListener(R.id.bt_share_by_qq); // qq
		setOnClickListener(R.id.bt_share_by_sina); // 新浪微博
		setOnClickListener(R.id.bt_share_by_wechat); // 微信
		setOnClickListener(R.id.bt_share_by_wechat_circle); //微信朋友圈
		setOnClickListener(R.id.bt_share_by_message); // 短信
		// Missing id extras default to 0 and are sent to the server as such in shareByMessage.
		memberId = getIntent().getLongExtra("memberId", 0);
		teamId = getIntent().getLongExtra("teamId", 0);
		memberHomeUrl = getIntent().getStringExtra("member_home_url");
		memberName = getIntent().getStringExtra("member_name");
		shareImageUrl = getIntent().getStringExtra("share_img");
		shareTitle = getIntent().getStringExtra("share_title");
		
		webView = (WebView) findViewById(R.id.wv_student_home);
		tvHeader = (TextView) findViewById(R.id.tv_header_text);
		titleText = (TextView) findViewById(R.id.header_title_text);
		sharePanel = (RelativeLayout) findViewById(R.id.panel_share_layout);
		overlayView = findViewById(R.id.rl_loading_layout);
		tvShareHint = (TextView) findViewById(R.id.tv_header_right_hint);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_anim));
		
		// If the member_name extra is absent, memberName is null and the title shows the text
		// "null".
		titleText.setText(memberName + "的训练主页");
		tvShareHint.setText("短信分享");
		findViewById(R.id.tv_header_right_text).setVisibility(View.GONE);
		findViewById(R.id.layout_header_share).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.iv_header_share)).setImageResource(R.drawable.icon_header_share);
		
		// A wide viewport with overview mode fits the page to the screen width, and the page may
		// run JavaScript.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Finishing the page hides the loading overlay even if the title check already
				// did.
				hideSharePanel();
			}
        });
		// MyWebChromeClient posts to messageHandler. That field is initialised during
		// construction, before onCreate, so it exists before the page loads.
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.loadUrl(memberHomeUrl);
	}
	
	private void shareByMessage() {
		initParam();

		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("memberId", memberId);
		mParams.put("teamId", teamId);
		mParams.put("v", "2.1.4");

		sendRequest(10164, mParams, false);
	}
	
	/**
	 * Created on the main thread during construction, so title messages are handled on that
	 * thread.
	 */
	Handler messageHandler = new PageLoadHandler(this);

	@Override
	public void onSuccess(Object result, int tag) {
		super.onSuccess(result, tag);
		if (isFail(result))
			return;

		switch (tag) {
			case 10164: // 短信分享结果
			SimpleResp smsResp = (SimpleResp) result;
			if(smsResp.flag == 0){
				showToast("短信分享成功");
				
			}else{
				showToast(smsResp.msg);
			}
			// The panel closes after any accepted response, whether the flag reports success or
			// carries a server message.
			sharePanel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/** 网页标题回来后：0-加载成功，1-加载失败；都收起加载层 */
	static class PageLoadHandler extends Handler {
		private final StudentDetailShareActivity activity;

		PageLoadHandler(StudentDetailShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what 1 shows a toast; both 0 and 1 hide the overlay.
			if (msg.what == 1) {
				activity.showToast("网页加载失败");
			}
			activity.hideSharePanel();
		}
	}
}
