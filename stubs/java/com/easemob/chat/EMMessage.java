/* Stand-in for com.easemob.chat.EMMessage (Easemob IM SDK): one chat message (text only). */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		/**
		 * Only TXT here; the SDK also has image, voice and other types.
		 */
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;

	public Status status = Status.CREATE;

	private final Type mType;

	private MessageBody mBody;

	private String mTo;

	private ChatType mChatType = ChatType.Chat;

	private long mMsgTime;

	private EMMessage(Type type) {
		mType = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.mMsgTime = System.currentTimeMillis();
		return message;
	}

	public Type getType() {
		return mType;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public void setReceipt(String to) {
		mTo = to;
	}

	public String getTo() {
		return mTo;
	}

	public long getMsgTime() {
		return mMsgTime;
	}
}
