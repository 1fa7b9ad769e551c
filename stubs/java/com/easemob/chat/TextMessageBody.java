/* Stand-in for com.easemob.chat.TextMessageBody (Easemob IM SDK): the text of a text message. */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
