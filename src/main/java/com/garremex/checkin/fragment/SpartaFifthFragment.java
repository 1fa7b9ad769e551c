package com.garremex.checkin.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.SpartaDiaryActivity;

/**
 * 专业日记第五步“日记预览”：显示已保存日记的页面(spartaUrl)。
 * 发布(diaryPro.changeToDone 10112)和之后的分享由 SpartaDiaryActivity 的“完成”按钮完成。
 */
public class SpartaFifthFragment extends ZQBaseFragment {

	/**
	 * Set in onAttach. The cast means only SpartaDiaryActivity can host this fragment; any other
	 * host throws ClassCastException.
	 */
	SpartaDiaryActivity mAct;
	private WebView web;
	private ProgressBar probar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (SpartaDiaryActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_sparta_fifth, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		probar = (ProgressBar) v.findViewById(R.id.probar);
		web = (WebView) v.findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Together with overview mode, this loads the page zoomed out so its full width fits the
		// WebView.
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar shows while any page loads, including links followed inside the WebView,
				// and hides when that page finishes.
				probar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				probar.setVisibility(View.GONE);
			}
		});
		// With no saved diary URL nothing is loaded and the WebView stays blank.
		if (mAct.spartaDiary.spartaUrl != null) {
			web.loadUrl(mAct.spartaDiary.spartaUrl);
		}
	}
}
