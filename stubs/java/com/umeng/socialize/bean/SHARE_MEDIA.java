/* Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng social share SDK): the share platforms the app uses. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
