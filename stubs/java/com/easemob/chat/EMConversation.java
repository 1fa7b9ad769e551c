/* Stand-in for com.easemob.chat.EMConversation (Easemob IM SDK): the messages exchanged with one user, in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String mUserName;

	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
	}

	public synchronized int getMsgCount() {
		return mMessages.size();
	}
}
