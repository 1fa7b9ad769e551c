package com.garremex.checkin.activity.diary;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.garremex.checkin.R;
import com.garremex.share.SharePlatform;
import com.garremex.share.ShareContentType;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.model.diary.ShareContentItemEntity;

public class CampaignShareActivity extends XBaseActivity {


    private ShareContentItemEntity shareContent;

    private String shortUrl;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_share);
        initView();
    }

    private void initView() {
		shareContent = (ShareContentItemEntity) getIntent().getSerializableExtra("share_content");
        shortUrl = getIntent().getStringExtra("short_url");
        bindClickListener(R.id.close_button);

        bindClickListener(R.id.campaign_share_sina);

        bindClickListener(R.id.campaign_share_qq);

        bindClickListener(R.id.campaign_share_wx);
        bindClickListener(R.id.campaign_share_circle);
        bindClickListener(R.id.campaign_share_circle);

        bindClickListener(R.id.copy_link);
    }

    private void shareTo(SharePlatform platform ,String postPlatform) {
		if(shareContent != null) {
			share(shareContent.url," ", shareContent.text, shareContent.imagePath, ShareContentType.Link, platform);
		}
    }





    public void onViewClicked(int viewId) {
        super.onViewClicked(viewId);
        switch (viewId) {
            case R.id.close_button:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.campaign_share_qq:
                shareTo(SharePlatform.QQ,"qq");
                break;
            case R.id.campaign_share_sina:
                shareTo(SharePlatform.Sina,"weibo");
                break;
            case R.id.campaign_share_wx:
                shareTo(SharePlatform.WeChat, "weixin");
                break;
            case R.id.campaign_share_circle:
                shareTo(SharePlatform.Circle, "weixincircle");
                break;
            case R.id.copy_link:
                if (shortUrl != null && !shortUrl.equals("")) {
                    if(CommonUtils.getSdkVersion() < 11){
                        ClipboardManager clip = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(shortUrl);
                    }else{
                        android.content.ClipboardManager clip = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(shortUrl);
                    }

                    showToast("复制成功");

                }else{
                    showToast("请稍后");
                }
                break;
        }
    }


    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
        CommonUtils.exitTransition(this);
    }
}
