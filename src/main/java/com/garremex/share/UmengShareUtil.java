package com.garremex.share;

import android.app.Activity;

import com.garremex.checkin.activity.XBaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 友盟分享: 设置各平台的分享内容, 分享到指定平台, 分享成功后通知服务端(XBaseActivity.postShareSuccessInfo)
 */
public class UmengShareUtil {

	private Activity mActivity;

	/**
	 * Obtained with the descriptor "com.umeng.share" when the instance is created.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private String mTitle;

	private String mTargetUrl;

	private String mWeixinContent;

	private String mCircleContent;

	private String mQQContent;

	private String mQZoneContent;

	private String mImageUrl;

	public UmengShareUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Only stores the values. Call this before postShare, or the shared title, content and URLs
	 * are null.
	 */
	public void initSharePlatform(String title, String targetUrl, String weixinContent, String circleContent,
			String qqContent, String qzoneContent, String imageUrl) {
		mTitle = title;
		mTargetUrl = targetUrl;
		mWeixinContent = weixinContent;
		mCircleContent = circleContent;
		mQQContent = qqContent;
		mQZoneContent = qzoneContent;
		mImageUrl = imageUrl;
	}

	/**
	 * 分享
	 * @param platform 平台
	 * @param diaryId 日记id
	 * @param recommend 是否推荐
	 * @param type 0: 普通日记, 其他: 专业日记
	 */
	public void postShare(SHARE_MEDIA platform, final String diaryId, final int recommend, final int type) {
		// Content is set again on each post because the text depends on the target platform.
		mController.setShareContent(mTitle, getContent(platform), mTargetUrl, mImageUrl);
		mController.postShare(mActivity, platform, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// Reports only on a success code and only when the host is an XBaseActivity. Other
				// hosts share without notifying the server.
				if (eCode == StatusCode.ST_CODE_SUCCESSED && mActivity instanceof XBaseActivity) {
					((XBaseActivity) mActivity).postShareSuccessInfo(diaryId, getChannel(platform), recommend, type);
				}
			}
		});
	}

	private String getContent(SHARE_MEDIA platform) {
		switch (platform) {
		case WEIXIN:
			return mWeixinContent;
		case WEIXIN_CIRCLE:
			return mCircleContent;
		case QQ:
			return mQQContent;
		// Every platform other than WeChat, Circle and QQ, including QZone and Sina, gets the
		// QZone text.
		default:
			return mQZoneContent;
		}
	}

	/** 分享渠道, 与分享链接后缀一致 */
	private static String getChannel(SHARE_MEDIA platform) {
		// QZONE reports "qqspace". Any other unlisted platform, not only Sina, reports "weibo".
		switch (platform) {
		case WEIXIN:
			return "weixin";
		case WEIXIN_CIRCLE:
			return "weixincircle";
		case QQ:
			return "qq";
		case QZONE:
			return "qqspace";
		default:
			return "weibo";
		}
	}
}
