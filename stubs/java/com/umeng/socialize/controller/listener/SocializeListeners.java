/* Stand-in for com.umeng.socialize.controller.listener.SocializeListeners (Umeng social share SDK): the share result listener. */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
