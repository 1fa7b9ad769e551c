/*
 * Loads the page given by the "url" extra in a WebView under a toolbar showing the "title" extra,
 * and keeps followed links in the same view. When a page title arrives, a message one second later
 * slides the toolbar out, and the end of that animation stops the loading spinner. Titles that
 * look like error pages hide the WebView.
 */
package com.garremex.checkin.activity.diary;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import android.webkit.WebViewClient;
import android.os.Message;

/**
 * 通用网页加载类
 *
 */
public class WebViewCommonActivity extends XBaseActivity {

    WebView webView;
    private View toolbar;
    private String url;
    private String title;
    private TextView titleView;
    ImageView loadingIcon;

    /**
     * Receives the delayed message that hides the toolbar.
     */
    Handler hideHandler = new HideHandler(this);

    /**
     * The visibility check makes later messages do nothing once the toolbar is gone. The spinner
     * stops when the animation ends.
     */
    final void hideTopBar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.go_out_up);
            toolbar.startAnimation(animation);
            animation.setAnimationListener(new HideAnimationListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
    }

    private void initViews() {
        webView = (WebView) this.findViewById(R.id.webView);
        // Both values come from the launching intent.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        setOnClickListener(R.id.back);
        toolbar=this.findViewById(R.id.toolbar);

        titleView = (TextView) this.findViewById(R.id.toolbarTitle);
        titleView.setText(title);

        loadingIcon = (ImageView) findViewById(R.id.toolbarLoadingImage);
        Animation rotate_animation = AnimationUtils.loadAnimation(this,R.anim.loading);
        // The spinner keeps turning until the toolbar's hide animation finishes.
        loadingIcon.startAnimation(rotate_animation);

        // JavaScript is on; the wide viewport with overview mode fits the page to the screen
        // width, and zoom is off.
        webView.setWebViewClient(new CommonWebViewClient(this));
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(url);
    }


    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.back:
                finish();
                RopUtils.showOutAnim(this);

                break;

        }
    }

    /**
     * An error is judged only by the page title. For example, "404 Not Found" contains "404", so
     * the WebView is hidden; in both cases the toolbar hides one second later.
     */
    private class MyWebChromeClient extends WebChromeClient {
        WebViewCommonActivity outerActivity;

        MyWebChromeClient(WebViewCommonActivity webviewActivity) {
            outerActivity = webviewActivity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title.contains("error")
                    || title.contains("Error")
                    || title.contains("404")
                    || title.contains("500")
                    || title.contains("找不到网页")
                    || title.contains("找不到页面")) {
                outerActivity.webView.setVisibility(View.GONE);
                outerActivity.hideHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                outerActivity.hideHandler.sendEmptyMessageDelayed(0, 1000);
                outerActivity.webView.setVisibility(View.VISIBLE);
            }
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * 页面内的链接继续在本页打开
     */
    static class CommonWebViewClient extends WebViewClient {
        private final WebViewCommonActivity activity;

        CommonWebViewClient(WebViewCommonActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true marks the URL as handled, so each link loads in this same WebView.
            activity.webView.loadUrl(url);
            return true;
        }
    }

    /**
     * 标题加载完成后隐藏网页页面的顶部栏
     */
    static class HideHandler extends Handler {
        private final WebViewCommonActivity activity;

        HideHandler(WebViewCommonActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Skipped once the activity is finishing.
            if (!activity.isFinishing()) {
                activity.hideTopBar();
            }
        }
    }

    /**
     * 顶部栏隐藏动画结束后停止加载图标的转动
     */
    static class HideAnimationListener implements Animation.AnimationListener {
        private final WebViewCommonActivity activity;

        HideAnimationListener(WebViewCommonActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Stops the spinner started in initViews.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            activity.loadingIcon.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
