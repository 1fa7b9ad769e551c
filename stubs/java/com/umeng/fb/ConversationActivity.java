/*
 * Stand-in for com.umeng.fb.ConversationActivity (Umeng feedback SDK, not on Maven Central): the conversation
 * screen FeedbackAgent.startFeedbackActivity() opens. The coach types feedback and sends it; Umeng's feedback
 * servers cannot be reached, so what was sent is kept by the stand-in (FeedbackAgent.sent, in memory) and shown
 * in the conversation. Its views are built here in code, so res/ keeps to the app's own.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("用户反馈");
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		root.addView(title);

		final ArrayAdapter<String> conversation = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				FeedbackAgent.sent);
		ListView list = new ListView(this);
		list.setAdapter(conversation);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottom = new LinearLayout(this);
		final EditText input = new EditText(this);
		input.setHint("请输入您的反馈意见");
		bottom.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0)
					return;
				// Kept only in memory in this stub and gone when the process ends; the Umeng SDK
				// sends it to its servers.
				FeedbackAgent.sent.add(text);
				conversation.notifyDataSetChanged();
				input.setText("");
			}
		});
		bottom.addView(send);
		root.addView(bottom);
		setContentView(root);
	}
}
