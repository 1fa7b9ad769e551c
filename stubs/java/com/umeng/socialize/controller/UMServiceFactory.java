/* Stand-in for com.umeng.socialize.controller.UMServiceFactory (Umeng social share SDK): hands out the share service. */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
