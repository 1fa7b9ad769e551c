package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;

import java.util.ArrayList;

/**
 * 个人助手：与助手群(groupid，由 coach.getCoachAlert 返回并存入本地)的环信聊天。
 * 发送成功的消息用 coach.saveImHistory(10115) 存到服务器。
 */
public class RoomChatFragment extends ZQBaseFragment {

	XBaseActivity mAct;
	private EditText et_content;
	private ListView lv_chat;
	private ChatAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an XBaseActivity, or this cast throws.
		mAct = (XBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_room_chat, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		et_content = (EditText) v.findViewById(R.id.et_content);
		lv_chat = (ListView) v.findViewById(R.id.lv_chat);
		setOnClickListener(v, R.id.btn_send);
		adapter = new ChatAdapter(mAct);
		lv_chat.setAdapter(adapter);
		refresh();
	}

	public EditText getEditTextContent() {
		return et_content;
	}

	private String getGroupId() {
		// Empty string until a group id has been stored.
		return SharedPreferencesMgr.getString("groupid", "");
	}

	private EMConversation getConversation() {
		return EMChatManager.getInstance().getConversation(getGroupId());
	}

	private void refresh() {
		// The adapter gets a copy of the message list. With no messages, the selection index is
		// -1.
		adapter.setData(new ArrayList<EMMessage>(getConversation().getAllMessages()));
		lv_chat.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_send) {
			String content = et_content.getText().toString().trim();
			if (content.length() == 0) {
				return;
			}
			sendText(content);
		}
	}

	private void sendText(final String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(getGroupId());
		// Added locally before sending so it shows at once. The refresh in each callback then
		// redraws it with its final status.
		getConversation().addMessage(message);
		et_content.getText().clear();
		refresh();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Callbacks hop to the UI thread because they touch the list and the toast.
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
						// Only messages that were delivered are saved to the server.
						saveImHistory(content);
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
						showToast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 把发出的消息存到服务器 */
	private void saveImHistory(String content) {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("groupId", getGroupId());
		mParams.put("content", content);
		mAct.sendRequest(new PanResponseHandler(this, 10115), mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		// Only checks the reply for failure; nothing is retried.
		isFail(obj);
	}

	class ChatAdapter extends BaseListAdapter<EMMessage> {

		ChatAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_room_chat, null);
			}
			EMMessage message = getItem(position);
			TextView txt = (TextView) convertView.findViewById(R.id.txt_msg);
			// Assumes every message in the conversation is a text message; any other body type
			// fails this cast.
			txt.setText(((TextMessageBody) message.getBody()).getMessage());
			txt.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
			// Failed messages are drawn red, all others dark grey.
			if (message.status == EMMessage.Status.FAIL) {
				txt.setTextColor(0xffff0000);
			} else {
				txt.setTextColor(0xff333333);
			}
			return convertView;
		}
	}
}
