/* Stand-in for com.umeng.message.IUmengRegisterCallback (Umeng push SDK): told the device token once registered. */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
