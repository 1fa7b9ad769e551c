/*
 * Stand-in for com.umeng.fb.FeedbackAgent (Umeng feedback SDK, not on Maven Central).
 * The SDK opens its own conversation screen backed by Umeng's feedback servers, which cannot be
 * reached here; the stand-in opens its own small ConversationActivity and keeps what was sent.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {

	/** The feedback sent so far, oldest first (the SDK's default conversation; no reply ever comes). */
	static final List<String> sent = new ArrayList<String>();

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(context, ConversationActivity.class);
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
