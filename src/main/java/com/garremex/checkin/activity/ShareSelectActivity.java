/*
 * Lets the user share a diary entry to one of four social targets through showShare, or leave with
 * a result code the caller reads. onCreate reads the ShareContentItemEntity, the diary id and the
 * diary type extras, and type 0 hides the "send another" option. The back button and the back key
 * return RESULT_OK, while tv_again returns 1.
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.ShareContentItemEntity;

/**
 * 分享选择页面
 */
public class ShareSelectActivity extends XBaseActivity{
	private ShareContentItemEntity entity;
	private int diaryId;
	private TextView tv_again;
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_select);
		// initView must find tv_again before the type check below hides it.
		initView();
		entity = (ShareContentItemEntity) getIntent().getSerializableExtra("shareContent");
		diaryId = getIntent().getIntExtra("diaryID", 0);
		type = getIntent().getIntExtra("diary_type",0);
		if(type == 0){
			tv_again.setVisibility(View.GONE);
		}
	}

	private void initView() {
		setOnClickListener(R.id.btn_first);
		setOnClickListener(R.id.btn_second);
		setOnClickListener(R.id.btn_third);
		setOnClickListener(R.id.btn_fourth);
		setOnClickListener(R.id.tv_again);
		setOnClickListener(R.id.tv_back);
		tv_again = (TextView) findViewById(R.id.tv_again);
	}
	
	/**
	 * 分享类别
	 * @param platformName
	 * @param platform
	 */
	private void share(String platformName,SHARE_MEDIA platform){
		// The target's tag is appended to the share url, e.g. url + "qq". entity comes from the
		// shareContent extra and must be present before any share button is used.
		showShare(diaryId+"", entity.title, entity.titleUrl,
				entity.text, entity.url+platformName, entity.imagePath,
				0, ShareSelectActivity.this,
				platform);
	}
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_first:// 微信好友
			onEvent(StatisticKey.EVENT_COACH_SHARE_WXFRIENDS);
			share("weixin", SHARE_MEDIA.WEIXIN);
			break;
		case R.id.btn_second:// 微信圈
			onEvent(StatisticKey.EVENT_COACH_SHARE_WXQUAN);
			share("weixincircle", SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.btn_third:// QQ
			onEvent(StatisticKey.EVENT_COACH_SHARE_QQFRIENDS);
			share("qq", SHARE_MEDIA.QQ);
			break;
		case R.id.btn_fourth:// QQ空间
			onEvent(StatisticKey.EVENT_COACH_SHARE_QQKONGJIAN);
			share("qqspace", SHARE_MEDIA.QZONE);
			break;
		case R.id.tv_back:// 返回
			setResult(Activity.RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.tv_again:// 再发一条
			onEvent(StatisticKey.EVENT_DIARY_PRO_ONE_MORE);
			// Result code 1 tells the caller apart from RESULT_OK, which is -1 on Android.
			setResult(1);
			finish();
			RopUtils.showOutAnim(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK and finishes, then still passes the event on to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
