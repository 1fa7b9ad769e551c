package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.stub.server.MoneyApi;
import com.garremex.stub.server.Store;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The personal-assistant chat of the home menu: a sent message is shown and its history saved on the server. */
public class RoomChatTest extends AppTest {

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> imHistory(Store.Coach c) throws Exception {
		// The stub keeps chat history in a private wallets map keyed by coach id. A coach without
		// a wallet yields null.
		MoneyApi money = server.api(MoneyApi.class);
		Field wallets = MoneyApi.class.getDeclaredField("wallets");
		wallets.setAccessible(true);
		Object wallet = ((Map<Integer, Object>) wallets.get(money)).get(c.id);
		if (wallet == null) return null;
		Field history = wallet.getClass().getDeclaredField("imHistory");
		history.setAccessible(true);
		return (List<Map<String, String>>) history.get(wallet);
	}

	@Test
	public void sentMessageIsListedAndSavedAsImHistory() throws Exception {
		// The chat client starts each run logged out.
		EMChatManager.getInstance().logout();
		final Store.Coach coach = loggedIn("王教练");
		Intent in = new Intent();
		in.putExtra("pushtype", 3); // opened from a customer-service push
		HomeActivity home = launch(HomeActivity.class, in);
		waitForAnswers(); // 提醒带来教练自己的助手群

		EditText input = (EditText) home.findViewById(R.id.et_content);
		// The surrounding spaces are trimmed: the saved content has none.
		input.setText("  明天几点上课？ ");
		home.findViewById(R.id.btn_send).performClick();

		assertEquals("", input.getText().toString());
		ListView list = (ListView) home.findViewById(R.id.lv_chat);
		assertEquals(1, list.getAdapter().getCount());
		// History is saved on the server asynchronously.
		waitUntil(() -> imHistory(coach) != null && !imHistory(coach).isEmpty());
		assertEquals("明天几点上课？", imHistory(coach).get(0).get("content"));
		assertEquals(coach.groupId, imHistory(coach).get(0).get("groupId"));

		// an empty input sends nothing
		home.findViewById(R.id.btn_send).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}
}
