/*
 * Stand-in for com.easemob.chat.EMChatManager (Easemob IM SDK 2.x, not on Maven Central).
 * Easemob's servers cannot be reached: conversations are kept in memory; a sent message is added to
 * its conversation and reported as sent. logout() drops the conversations of the logged-out user.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager sInstance = new EMChatManager();

	private final Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			mConversations.put(username, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		EMConversation conversation = getConversation(message.getTo());
		if (!conversation.getAllMessages().contains(message))
			conversation.addMessage(message);
		// Always succeeds, unlike the SDK, which sends over the network.
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null)
			callback.onSuccess();
	}

	public synchronized void logout() {
		mConversations.clear();
	}
}
