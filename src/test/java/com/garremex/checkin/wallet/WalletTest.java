package com.garremex.checkin.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.BindCashActivity;
import com.garremex.checkin.activity.CashActivity;
import com.garremex.checkin.activity.CashResultActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.RedPackageActivity;
import com.garremex.checkin.activity.TradeHistoryActivity;
import com.garremex.checkin.common.Des3Util;
import com.garremex.checkin.model.money.SimpleRedPackageEntity;
import com.garremex.stub.server.MoneyApi;
import com.garremex.stub.server.Store;
import com.garremex.view.wheel.widget.WheelView;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

/** 钱包：余额与交易记录、绑定银行卡、提现、消息与红包。 */
public class WalletTest extends AppTest {
	/**
	 * This must be the key the app encrypts with, because bind() encodes with it and the bind test
	 * decodes what the app saved.
	 */
	static final String KEY = "DES3_KEY_PLACEHOLDER";

	/** 以当前会话直接请求替身后台（只走它自己的规则：拆红包、绑卡、提现）。 */
	static JSONObject call(String... kv) {
		// The tests treat a flag of 0 in the answer as success.
		return post(app().getSession(), kv);
	}

	static MoneyApi money() {
		return server.api(MoneyApi.class);
	}

	/** 运营发一个红包，教练拆开（入账）。 */
	static void openPacket(Store.Coach c, double price) {
		// Sending only creates the message. Calling updateMsgStatus on its id is what opens it and
		// credits the amount.
		int id = money().sendRedPacket(c, price, "奖励红包");
		assertEquals(0, call("method", "money.updateMsgStatus", "msgId", "" + id).getIntValue("flag"));
	}

	static void bind(String card) throws Exception {
		// The ID number and the card number are sent encrypted through Des3Util; the name and the
		// bank name are sent as plain text.
		assertEquals(0, call("method", "money.saveBindInfo", "name", "钱教练", "identity", Des3Util.encode(KEY, "110101199001011234"),
				"bankName", "招商银行", "bankAccount", Des3Util.encode(KEY, card)).getIntValue("flag"));
	}

	static ActivityController<HomeActivity> homeCtl;

	static HomeActivity home(int menuItem) {
		// setup() takes the activity through create, start and resume. Then the test opens the
		// drawer and picks the menu item.
		homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeCtl.get();
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.findViewById(menuItem).performClick();
		// Runs the work that the clicks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A ListView creates child views only on layout. At 480 by 20000 px every row in these tests
	 * gets one, so getChildAt(i) is adapter row i, with row 0 being the header.
	 */
	static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 20000);
	}

	// ---- 1. 钱包与交易记录 ----

	@Test
	public void walletShowsBalanceAndTradeHistoryInPages() throws Exception {
		Store.Coach c = loggedIn("钱教练");
		// 11 packets of 2 make 22, and withdrawing 5 leaves 17.00. That gives 12 trade records: 11
		// incomes and 1 withdrawal.
		for (int i = 0; i < 11; i++) openPacket(c, 2);
		bind("6225880112345678");
		assertEquals(0, call("method", "money.withdrawMoney", "money", "5").getIntValue("flag"));

		HomeActivity home = home(R.id.wallet_layout);
		waitUntil(() -> "17.00".equals(text(home, R.id.txt_sum)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_sum).getVisibility());

		home.findViewById(R.id.btn_trade).performClick();
		TradeHistoryActivity trade = next(home, TradeHistoryActivity.class);
		XListView list = (XListView) trade.findViewById(R.id.list_trade);
		// The first page holds 10 records, plus 1 for the list header.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 10);
		// Load-more stays on after a full page of 10.
		assertTrue(list.getPullLoadEnable());
		layOut(list);
		TextView out = (TextView) list.getChildAt(1).findViewById(R.id.txt_money); // 最新：提现
		assertEquals("-5.00", out.getText().toString());
		// Outgoing amounts are grey and incoming amounts orange.
		assertEquals(Color.rgb(153, 153, 153), out.getCurrentTextColor());
		TextView in = (TextView) list.getChildAt(2).findViewById(R.id.txt_money);
		assertEquals("+2.00", in.getText().toString());
		assertEquals(Color.rgb(255, 138, 0), in.getCurrentTextColor());

		list.startLoadMore();
		// The second page holds the remaining 2 of the 12 records. Being short of 10, it turns
		// load-more off.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 12);
		assertFalse(list.getPullLoadEnable());

		home.findViewById(R.id.btn_draw).performClick();
		Intent draw = shadowOf(home).getNextStartedActivity();
		assertEquals(CashActivity.class.getName(), draw.getComponent().getClassName());
		assertEquals("5", draw.getStringExtra("min_with_draw"));
		assertEquals(1, draw.getIntExtra("status", 0));
	}

	// ---- 2. 绑定银行卡 ----

	@Test
	public void bindCardFromCashScreenIsSavedEncryptedAndShownAgain() throws Exception {
		Store.Coach c = loggedIn("孙教练");
		HomeActivity home = home(R.id.wallet_layout);
		waitUntil(() -> "0.00".equals(text(home, R.id.txt_sum)));
		home.findViewById(R.id.btn_draw).performClick();
		CashActivity cash = next(home, CashActivity.class);
		assertEquals(View.VISIBLE, cash.findViewById(R.id.bind_card).getVisibility());

		cash.findViewById(R.id.bind_card_layout).performClick();
		// Robolectric only records the started intent, so the test builds the activity from that
		// intent itself.
		Intent bindIntent = shadowOf(cash).getNextStartedActivityForResult().intent;
		BindCashActivity bind = Robolectric.buildActivity(BindCashActivity.class, bindIntent).setup().get();
		waitUntil(() -> "请输入姓名".equals(((EditText) bind.findViewById(R.id.name_et)).getHint() + "")); // 尚未绑定：空表单
		assertEquals("", text(bind, R.id.id_et));

		((EditText) bind.findViewById(R.id.name_et)).setText("孙杨");
		((EditText) bind.findViewById(R.id.id_et)).setText("110101199001011234");
		((EditText) bind.findViewById(R.id.bankcard_et)).setText("6222021234567890123");
		pickChinaMerchantsBank(bind);
		bind.findViewById(R.id.btn_finish).performClick();
		waitUntil(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

		JSONObject saved = call("method", "money.getBindInfo");
		assertNotEquals("6222021234567890123", saved.getString("bankAccount")); // 后台只存密文
		assertEquals("6222021234567890123", Des3Util.decode(KEY, saved.getString("bankAccount")));

		// Handing RESULT_OK back makes the cash screen load the bind info again.
		shadowOf(cash).receiveResult(bindIntent, Activity.RESULT_OK, null);
		// The 19-digit card shows as four masked groups of 4, then its last 3 digits. The 16-digit
		// card in the withdraw test shows three groups, then 5678.
		waitUntil(() -> text(cash, R.id.bankcard_tv).endsWith("123"));
		assertEquals(" **** **** **** **** 123", text(cash, R.id.bankcard_tv)); // 与绑定时同一张卡
		assertEquals("招商银行", text(cash, R.id.bank_tv));
		assertEquals("孙杨", text(cash, R.id.name_tv));

		// A fresh bind screen fills its form from the saved info, shown decrypted.
		BindCashActivity again = launch(BindCashActivity.class, null);
		waitUntil(() -> "孙杨".equals(text(again, R.id.name_et)));
		assertEquals("110101199001011234", text(again, R.id.id_et));
		assertEquals("6222021234567890123", text(again, R.id.bankcard_et));
		assertEquals("招商银行", text(again, R.id.bank_name));
		assertFalse(again.findViewById(R.id.btn_finish).isEnabled()); // 与已绑定信息一致
	}

	@Test
	public void bindingWithoutIdNumberOrCardNumberIsRefusedBeforeSending() {
		loggedIn("周教练");
		BindCashActivity bind = launch(BindCashActivity.class, null);
		waitUntil(() -> "请输入姓名".equals(((EditText) bind.findViewById(R.id.name_et)).getHint() + ""));
		((EditText) bind.findViewById(R.id.name_et)).setText("周周");
		((EditText) bind.findViewById(R.id.bankcard_et)).setText("6222021234567890123");
		// An empty ID number is caught before any request is made, so nothing is saved.
		bind.findViewById(R.id.btn_finish).performClick();
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		assertEquals("", call("method", "money.getBindInfo").getString("bankAccount"));

		((EditText) bind.findViewById(R.id.id_et)).setText("110101199001011234");
		((EditText) bind.findViewById(R.id.bankcard_et)).setText("");
		// Now only the card number is missing: the name and the ID are filled in and a bank is
		// picked.
		pickChinaMerchantsBank(bind);
		bind.findViewById(R.id.btn_finish).performClick();
		waitForAnswers();
		assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		assertEquals("", call("method", "money.getBindInfo").getString("bankName"));
	}

	/** 在银行选择框里选第二项：招商银行 */
	static void pickChinaMerchantsBank(BindCashActivity bind) {
		bind.findViewById(R.id.bank_layout).performClick();
		android.app.Dialog pick = ShadowDialog.getLatestDialog();
		((WheelView) pick.findViewById(R.id.wheel_detail_tag)).setCurrentItem(1);
		pick.findViewById(R.id.btn_finish).performClick();
		assertEquals("招商银行", text(bind, R.id.bank_name));
	}

	// ---- 3. 提现 ----

	static CashActivity cashScreen(HomeActivity home) {
		home.findViewById(R.id.btn_draw).performClick();
		CashActivity cash = next(home, CashActivity.class);
		waitUntil(() -> text(cash, R.id.balance_tv).length() > 0);
		return cash;
	}

	@Test
	public void withdrawFromWalletLowersTheBalance() throws Exception {
		Store.Coach c = loggedIn("李教练");
		openPacket(c, 10);
		bind("6225880112345678");
		HomeActivity home = home(R.id.wallet_layout);
		waitUntil(() -> "10.00".equals(text(home, R.id.txt_sum)));
		CashActivity cash = cashScreen(home);
		// The cash screen shows the raw balance, 10.0, not the wallet's 10.00.
		assertEquals("10.0", text(cash, R.id.balance_tv));
		assertEquals(" **** **** **** 5678", text(cash, R.id.bankcard_tv));
		assertEquals(View.GONE, cash.findViewById(R.id.bind_card).getVisibility());

		((EditText) cash.findViewById(R.id.cash_et)).setText("6");
		// 6 is at least the minimum of 5 and within the balance of 10.
		assertTrue(cash.findViewById(R.id.btn_submit).isEnabled());
		cash.findViewById(R.id.btn_submit).performClick();
		waitUntil(cash::isFinishing);
		CashResultActivity result = next(cash, CashResultActivity.class);
		assertEquals(result.getString(R.string.cash_success_str1), text(result, R.id.cash_tv1));
		// 10 - 6 leaves 4 on the backend.
		assertEquals(4.0, c.money, 0.001);

		result.findViewById(R.id.btn_finish).performClick();
		assertTrue(result.isFinishing());
		// Pausing and resuming makes the wallet fetch the balance again.
		homeCtl.pause().resume(); // 回到钱包
		waitUntil(() -> "4.00".equals(text(home, R.id.txt_sum)));
	}

	@Test
	public void amountUnderTheMinimumCannotBeSubmitted() throws Exception {
		Store.Coach c = loggedIn("吴教练");
		openPacket(c, 10);
		bind("6225880112345678");
		HomeActivity home = home(R.id.wallet_layout);
		waitUntil(() -> "10.00".equals(text(home, R.id.txt_sum)));
		CashActivity cash = cashScreen(home);
		assertEquals("最低5元", ((EditText) cash.findViewById(R.id.cash_et)).getHint().toString());
		((EditText) cash.findViewById(R.id.cash_et)).setText("3");
		// 3 is under the minimum of 5.
		assertFalse(cash.findViewById(R.id.btn_submit).isEnabled());
		((EditText) cash.findViewById(R.id.cash_et)).setText("30");
		// 30 is more than the balance of 10, so it is refused and the backend balance stays at 10.
		cash.findViewById(R.id.btn_submit).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(10.0, c.money, 0.001);
	}

	@Test
	public void refusalFromTheBackendShowsTheFailurePage() throws Exception {
		Store.Coach c = loggedIn("郑教练");
		openPacket(c, 10);
		bind("6225880112345678");
		HomeActivity home = home(R.id.wallet_layout);
		waitUntil(() -> "10.00".equals(text(home, R.id.txt_sum)));
		CashActivity cash = cashScreen(home);
		assertEquals(0, call("method", "money.withdrawMoney", "money", "8").getIntValue("flag")); // 另一台手机上已提走
		((EditText) cash.findViewById(R.id.cash_et)).setText("6");
		// The screen still holds 10, so 6 passes its check. The backend is now at 2 and refuses
		// it.
		cash.findViewById(R.id.btn_submit).performClick();
		waitUntil(cash::isFinishing);
		CashResultActivity result = next(cash, CashResultActivity.class);
		assertEquals(result.getString(R.string.cash_failure_str1), text(result, R.id.cash_tv1));
		assertEquals(2.0, c.money, 0.001);
	}

	@Test
	public void balanceThatCannotBeFetchedClosesTheCashScreenWithoutAResult() {
		loggedIn("蒋教练");
		server.store.sessions.remove(app().getSession()); // 会话已失效：查余额被拒
		// Started directly, with the status extra that the wallet passes.
		CashActivity cash = launch(CashActivity.class, new Intent().putExtra("status", 1));
		waitUntil(cash::isFinishing);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cash).getNextStartedActivity());
	}

	// ---- 4. 消息与红包 ----

	@Test
	public void redPacketMessageOpensAndTheWalletGrows() {
		Store.Coach c = loggedIn("王教练");
		HomeActivity home = home(R.id.system_layout);
		XListView list = (XListView) home.findViewById(R.id.listview);
		// The header plus two messages: a red packet of type 0 and the about message.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		SimpleRedPackageEntity packet = (SimpleRedPackageEntity) list.getItemAtPosition(1);
		assertEquals(0, packet.type);
		layOut(list);
		list.getChildAt(1).findViewById(R.id.item_layout).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		RedPackageActivity red = Robolectric.buildActivity(RedPackageActivity.class, open).setup().get();
		assertEquals("", text(red, R.id.txt_bonuse_num));

		red.findViewById(R.id.img_red).performClick();
		waitUntil(() -> c.money > 0);
		waitUntil(() -> { // 后台已记账；等回答到达并播完拆包动画
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "10.00".equals(text(red, R.id.txt_bonuse_num));
		});
		assertEquals(10.0, c.money, 0.001);
		red.findViewById(R.id.btn_back).performClick();
		// Leaving reports RESULT_OK, so the messages list reloads.
		assertEquals(Activity.RESULT_OK, shadowOf(red).getResultCode());

		shadowOf(home).receiveResult(open, Activity.RESULT_OK, null);
		waitUntil(() -> ((SimpleRedPackageEntity) list.getItemAtPosition(1)).status == 1); // 已拆

		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.findViewById(R.id.wallet_layout).performClick();
		waitUntil(() -> "10.00".equals(text(home, R.id.txt_sum)));
	}

	@Test
	public void messageArrivingWhileThePacketIsOpenJoinsTheRefreshedPage() {
		Store.Coach c = loggedIn("秦教练");
		HomeActivity home = home(R.id.system_layout);
		XListView list = (XListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		layOut(list);
		list.getChildAt(1).findViewById(R.id.item_layout).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		// Opens this packet through the backend while its screen is still showing.
		assertEquals(0, call("method", "money.updateMsgStatus", "msgId", "" + open.getIntExtra("mid", 0)).getIntValue("flag"));
		money().sendRedPacket(c, 5, "新红包"); // 拆包时又到了一个红包

		shadowOf(home).receiveResult(open, Activity.RESULT_OK, null);
		// After the reload the new packet comes first, then the opened one, then the about message
		// of type 3.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
		assertEquals("新红包", ((SimpleRedPackageEntity) list.getItemAtPosition(1)).title);
		assertEquals(1, ((SimpleRedPackageEntity) list.getItemAtPosition(2)).status); // 已拆
		assertEquals(3, ((SimpleRedPackageEntity) list.getItemAtPosition(3)).type);
		layOut(list);
		assertTrue(texts(list).contains("新红包\n"));
		assertTrue(texts(list).contains("关于钱包\n"));
	}

	@Test
	public void openedPacketShowsItsAmountAndCannotBeOpenedAgain() {
		Store.Coach c = loggedIn("冯教练");
		// The opened packet of 3 joins the packet and the about message already there, making 3
		// rows.
		openPacket(c, 3);
		HomeActivity home = home(R.id.system_layout);
		XListView list = (XListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);
		layOut(list);
		list.getChildAt(1).findViewById(R.id.item_layout).performClick();
		RedPackageActivity red = Robolectric.buildActivity(RedPackageActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		// An opened packet shows its amount as soon as its screen opens.
		assertEquals("3.00", text(red, R.id.txt_bonuse_num));
		assertEquals(View.GONE, red.findViewById(R.id.img_top).getVisibility());
		// Tapping again credits nothing: the balance stays at 3.0.
		red.findViewById(R.id.img_red).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3.0, c.money, 0.001);
	}

	@Test
	public void messagesPageByTenAndTheAboutMessageOpensItsText() {
		Store.Coach c = loggedIn("陈教练");
		// 10 new packets plus the 2 messages already there make 12, shown as a page of 10 and then
		// a page of 2.
		for (int i = 0; i < 10; i++) money().sendRedPacket(c, 1, "红包" + i);
		HomeActivity home = home(R.id.system_layout);
		XListView list = (XListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10);
		assertTrue(list.getPullLoadEnable());
		list.startLoadMore();
		waitUntil(() -> list.getAdapter().getCount() == 1 + 12);
		assertFalse(list.getPullLoadEnable());

		layOut(list);
		// The about message comes last, at row 12.
		SimpleRedPackageEntity about = (SimpleRedPackageEntity) list.getItemAtPosition(12);
		assertEquals(3, about.type);
		list.getChildAt(12).findViewById(R.id.item_layout).performClick();
		AboutUsActivity page = next(home, AboutUsActivity.class);
		assertEquals("关于钱包", text(page, R.id.txt_title));
		assertEquals(about.content, text(page, R.id.txt_content));
		assertEquals(View.GONE, page.findViewById(R.id.txt_version).getVisibility());
	}
}
