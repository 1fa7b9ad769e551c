/*
 * Shows a campaign item's sharing options and lets the user copy its short link. initView reads
 * the share item and short URL from the launching intent and routes taps on the close, platform
 * and copy buttons to treatClickEvent. Each platform button calls shareTo with its platform
 * constant, and shareTo passes the item's url, text and image to the base class's showShare.
 * Closing with the close button or with back returns RESULT_OK to the caller.
 */
package com.garremex.checkin.activity.diary;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.garremex.checkin.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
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
        setOnClickListener(R.id.close_button);

        setOnClickListener(R.id.campaign_share_sina);

        setOnClickListener(R.id.campaign_share_qq);

        setOnClickListener(R.id.campaign_share_wx);
        setOnClickListener(R.id.campaign_share_circle);
        setOnClickListener(R.id.campaign_share_circle);

        setOnClickListener(R.id.copy_link);
    }

    private void shareTo(SHARE_MEDIA platform ,String postPlatform) {
		// With no share item in the intent, the platform buttons do nothing.
		if(shareContent != null) {
			showShare(null, " ", shareContent.url, shareContent.text, shareContent.url, shareContent.imagePath, 0, this, platform);
		}
    }





    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.close_button:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.campaign_share_qq:
                shareTo(SHARE_MEDIA.QQ,"qq");
                break;
            case R.id.campaign_share_sina:
                shareTo(SHARE_MEDIA.SINA,"weibo");
                break;
            case R.id.campaign_share_wx:
                shareTo(SHARE_MEDIA.WEIXIN, "weixin");
                break;
            case R.id.campaign_share_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, "weixincircle");
                break;
            case R.id.copy_link:
                // Copying needs a non-empty short URL; if it is null or empty the user is only
                // told to wait.
                if (shortUrl != null && !shortUrl.equals("")) {
                    // Below API level 11 the older android.text clipboard class is used; from 11
                    // on, the android.content one is used. Both come from the same clipboard
                    // system service.
                    if(RopUtils.getAPIVersion() < 11){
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


    /**
     * Sets the same RESULT_OK as the close button, then plays the exit animation after finishing.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
        RopUtils.showOutAnim(this);

    }
}
