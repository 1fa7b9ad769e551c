/* Stand-in for com.easemob.chat.MessageBody (Easemob IM SDK): the content of a message. */
package com.easemob.chat;

public abstract class MessageBody {
}
