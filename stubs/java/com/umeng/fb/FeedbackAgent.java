/*
 * Stand-in for com.umeng.fb.FeedbackAgent (Umeng feedback SDK, not on Maven Central).
 * The SDK opens its own conversation screen backed by Umeng's feedback servers, which cannot be
 * reached here; the stand-in has no such screen, so starting it does nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
