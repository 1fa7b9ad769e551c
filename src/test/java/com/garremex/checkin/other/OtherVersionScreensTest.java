package com.garremex.checkin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.CashActivity;
import com.garremex.checkin.activity.ClubActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.RedPackageActivity;
import com.garremex.checkin.activity.SmsPayActivity;
import com.garremex.checkin.activity.SmsSettingActivity;
import com.garremex.checkin.activity.SportSelectActivity;
import com.garremex.checkin.activity.StudentCheckinActivity;
import com.garremex.checkin.activity.StudentDetailShareActivity;
import com.garremex.checkin.activity.StudentEditActivity;
import com.garremex.checkin.activity.SystemMsgActivity;
import com.garremex.checkin.activity.VCardListActivity;
import com.garremex.checkin.activity.VCardTemplateActivity;
import com.garremex.checkin.activity.VcardInfoEditActivity;
import com.garremex.checkin.activity.VcardPreviewActivity;
import com.garremex.checkin.activity.VcardShareActivity;
import com.garremex.checkin.activity.WalletActivity;
import com.garremex.checkin.common.DataManager;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.fragment.MineFragment;
import com.garremex.checkin.fragment.TeamFragment;
import com.garremex.checkin.model.money.SimpleRedPackageEntity;
import com.garremex.checkin.model.team.TeamEntity;
import com.garremex.db.MemberEntity;
import com.garremex.db.Project;
import com.garremex.db.ProjectDao;
import com.garremex.db.TeamTable;
import com.garremex.stub.server.MoneyApi;
import com.garremex.stub.server.OrgApi;
import com.garremex.stub.server.Store;
import com.garremex.view.wheel.widget.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.common.SharedPreferencesMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 其他版本的页面：从打开它的 Intent 起，经真实界面对替身后台，做到代码和程序现有部分所及之处 */
public class OtherVersionScreensTest extends AppTest {

	@Test
	public void walletShowsTheBalanceAndStartsAWithdrawal() {
		Store.Coach c = loggedIn("周教练");
		int packet = server.api(MoneyApi.class).sendRedPacket(c, 12.5, "元旦红包");
		post(app().getSession(), "method", "money.updateMsgStatus", "msgId", "" + packet);
		WalletActivity wallet = launch(WalletActivity.class, null);
		ListView list = (ListView) wallet.findViewById(android.R.id.list);
		TextView balance = (TextView) list.getAdapter().getView(0, null, null).findViewById(R.id.balance_text);
		waitUntil(() -> balance.getText().length() > 0);
		assertEquals("12.50", balance.getText().toString());
		// 交易记录：拆开的红包
		assertEquals(list.getHeaderViewsCount() + 1 + list.getFooterViewsCount(), list.getAdapter().getCount());
		assertEquals("元旦红包  12.50", texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).trim());

		wallet.findViewById(R.id.withdraw_button).performClick();
		Intent cash = shadowOf(wallet).getNextStartedActivity();
		assertEquals(CashActivity.class.getName(), cash.getComponent().getClassName());
		assertEquals("5", cash.getStringExtra("min_with_draw"));
	}

	@Test
	public void systemMessagesListTheCoachsMessagesAndOpenARedPacket() {
		loggedIn("吴教练");
		SystemMsgActivity msgs = launch(SystemMsgActivity.class, null);
		ListView list = (ListView) msgs.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		int packet = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((SimpleRedPackageEntity) list.getAdapter().getItem(i)).type == 0) packet = i;
		assertTrue(packet >= 0);

		list.performItemClick(null, packet, 0);
		Intent open = shadowOf(msgs).getNextStartedActivity();
		assertEquals(RedPackageActivity.class.getName(), open.getComponent().getClassName());
		SimpleRedPackageEntity shown = (SimpleRedPackageEntity) list.getAdapter().getItem(packet);
		assertEquals(shown.id, open.getIntExtra("mid", -1));
		assertEquals(shown.price, open.getStringExtra("num"));
	}

	@Test
	public void clubListShowsOtherClubsAndAppliesToJoinOne() {
		Store.Coach c = loggedIn("郑教练");
		OrgApi.Org org = new OrgApi.Org();
		org.id = server.store.nextId();
		org.name = "飞鱼游泳俱乐部";
		org.createTime = Store.now();
		server.api(OrgApi.class).orgs.put(org.id, org);

		ClubActivity club = launch(ClubActivity.class, null);
		ListView list = (ListView) club.findViewById(R.id.org_refresh_list).findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null && texts(list.getAdapter().getView(i, null, list)).contains("飞鱼游泳俱乐部"))
				row = i;
		assertTrue(row >= 0);

		list.performItemClick(null, row, 0);
		waitUntil(() -> org.members.containsKey(c.id));
		assertEquals(0, (int) org.members.get(c.id));
	}

	@Test
	public void mineTabShowsTheCoachAndOpensSmsPay() {
		loggedIn("王教练");
		HomeActivity home = launch(HomeActivity.class, null);
		MineFragment mine = new MineFragment();
		show(home, mine);
		TextView name = (TextView) mine.getView().findViewById(R.id.my_name_text);
		waitUntil(() -> "王教练".equals(name.getText().toString()) && "王教练".equals(app().getUName()));

		mine.getView().findViewById(R.id.btn_pay).performClick();
		assertEquals(SmsPayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teamTabListsTheServersClassesAndCreatesOne() {
		Store.Coach c = loggedIn("冯教练");
		c.sport = "足球";
		Store.Team t = new Store.Team();
		t.id = server.store.nextId();
		t.coachId = c.id;
		t.name = "周日足球班";
		t.createTime = Store.now();
		server.store.teams.put(t.id, t);
		Store.Member m = new Store.Member();
		m.id = server.store.nextId();
		m.teamId = t.id;
		m.name = "小明";
		m.createTime = Store.now();
		server.store.members.put(m.id, m);
		HomeActivity home = launch(HomeActivity.class, null);
		TeamFragment team = new TeamFragment();
		show(home, team);
		ListView list = (ListView) team.getView().findViewById(android.R.id.list);

		team.getView().findViewById(R.id.top_right_icon).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		create.findViewById(R.id.dialog_create_ok).performClick(); // 没有班级名
		assertEquals("班级名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isShowing());
		((EditText) create.findViewById(R.id.dialog_team_name)).setText("周三游泳班");
		create.findViewById(R.id.dialog_create_ok).performClick();
		assertTrue(teams(list).contains("周三游泳班"));
		DataManager data = DataManager.getInstance(home);
		long tid = data.getTeamDao().loadAll().stream().filter(x -> "周三游泳班".equals(x.getTeamName())).findFirst().get().getTid();
		waitUntil(() -> data.getPendingCount() == 0); // 同步后学员指向的本地行仍在，带上服务器的班级id
		assertNotNull(data.getTeamDao().loadById(tid).getSvrTid());

		// 同步结束 500 毫秒后从本地表重新载入列表
		waitUntil(() -> later(600) && teams(list).contains("周日足球班") && server.store.teams.values().stream()
				.anyMatch(x -> x.coachId == c.id && "周三游泳班".equals(x.name)));
		// 小黄条：后台算出的学员数、日记数、阅读数
		TextView bar = (TextView) ((TextSwitcher) team.getView().findViewById(R.id.bottom_switcher)).getCurrentView();
		waitUntil(() -> bar.getText().toString().replace('\u00a0', ' ').equals("学员1人   日记0篇   被阅读0次"));
		// 教练资料带运动项目：登录有效，留在首页
		assertTrue(!home.isFinishing());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		team.getView().findViewById(R.id.album_icon).performClick(); // 相册打卡，没有俱乐部：直接选一张照片
		Intent album = shadowOf(home).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1, album.getIntExtra("max_select", 0));
	}

	@Test
	public void studentEditSavesLocallyAndSyncsTheMemberToTheServer() {
		Store.Coach c = loggedIn("陈教练");
		Store.Team t = new Store.Team();
		t.id = server.store.nextId();
		t.coachId = c.id;
		t.name = "篮球班";
		t.createTime = Store.now();
		server.store.teams.put(t.id, t);
		Store.Member m = new Store.Member();
		m.id = server.store.nextId();
		m.teamId = t.id;
		m.name = "小明";
		m.phone = "13800000000";
		m.createTime = Store.now();
		server.store.members.put(m.id, m);
		DataManager data = DataManager.getInstance(launch(AboutUsActivity.class, null));
		TeamTable team = new TeamTable();
		team.setSvrTid((long) t.id);
		team.setTeamName(t.name);
		team.setCoachId(c.id);
		team.setOptType(0);
		data.getTeamDao().insert(team);
		MemberEntity member = new MemberEntity();
		member.setSvrMid((long) m.id);
		member.setTid(team.getTid());
		member.setSvrTid((long) t.id);
		member.setMemberName(m.name);
		member.setPhoneNum(m.phone);
		member.setCoachId(c.id);
		member.setGender(1);
		member.setLessonType(1);
		member.setOptType(0);
		data.getMemberDao().insert(member);

		Intent in = new Intent().putExtra("table_team", team).putExtra("table_member", member);
		StudentEditActivity edit = launch(StudentEditActivity.class, in);
		EditText name = (EditText) edit.findViewById(R.id.edt_name);
		assertEquals("小明", name.getText().toString());

		TextView birth = (TextView) edit.findViewById(R.id.student_birth);
		birth.setText("1990-05-20");
		edit.findViewById(R.id.bank_btn_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		assertEquals("1990-05-20", birth.getText().toString());
		edit.findViewById(R.id.layout_lesson_type).performClick(); // 课程截止日期
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		String today = DateUtil.formatDate(new java.util.Date(), DateUtil.DateFormat.YYMMDD);

		name.setText("小明明");
		edit.findViewById(R.id.right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		MemberEntity saved = data.getMemberDao().findById(member.getMid());
		assertEquals("小明明", saved.getMemberName());
		assertEquals("1990-05-20", saved.getBirth());
		assertEquals(today, saved.getLessonEndTime());
		waitUntil(() -> "小明明".equals(m.name));
		waitUntil(() -> data.getMemberDao().findById(member.getMid()).getOptType() == 0);
	}

	@Test
	public void studentBirthFromTheLastOfJanuaryMovedToTheFifteenthOfFebruary() {
		loggedIn("秦教练");
		MemberEntity member = new MemberEntity();
		member.setMemberName("小丽");
		member.setGender(0);
		member.setLessonType(1);
		member.setBirth("1990-01-31");
		Intent in = new Intent().putExtra("table_team", new TeamTable()).putExtra("table_member", member);
		StudentEditActivity edit = launch(StudentEditActivity.class, in);
		edit.findViewById(R.id.bank_btn_back).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		((WheelView) pick.findViewById(R.id.wv_month)).setCurrentItem(1); // 2月
		((WheelView) pick.findViewById(R.id.wv_day)).setCurrentItem(14); // 15日
		pick.findViewById(R.id.tv_enter).performClick();
		assertEquals("1990-02-15", ((TextView) edit.findViewById(R.id.student_birth)).getText().toString());
	}

	@Test
	public void sportSelectReturnsThePickedSport() {
		Store.Coach c = loggedIn("褚教练");
		new ProjectDao().insert(new Project(c.id, 7, "篮球"));
		new ProjectDao().insert(new Project(c.id, 9, "游泳"));
		SportSelectActivity select = launch(SportSelectActivity.class, null);
		GridView grid = (GridView) select.findViewById(R.id.gv_sports);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("游泳", shadowOf(select).getResultIntent().getStringExtra("sportName"));
		assertTrue(select.isFinishing());
	}

	@Test
	public void smsPayPicksAPlanAndWeChatAnswersUnpaid() {
		loggedIn("卫教练");
		app().setSmsCount("88");
		SmsPayActivity pay = launch(SmsPayActivity.class, null);
		assertEquals("88", ((TextView) pay.findViewById(R.id.tv_smsCount)).getText().toString());

		pay.findViewById(R.id.iv_sms_2).performClick();
		assertEquals(R.drawable.sms_plan2_selected, shadowOf(((ImageView) pay.findViewById(R.id.iv_sms_2)).getDrawable()).getCreatedFromResId());
		pay.findViewById(R.id.layout_pay_wechat).performClick();
		pay.findViewById(R.id.btn_pay_now).performClick();
		assertEquals("请确认您是否安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsSettingShowsTheSavedSwitchesAndKeepsThemWhenTheSaveIsNotAnswered() {
		loggedIn("蒋教练");
		SharedPreferencesMgr.setString("checkSmsSwitch", "2,5,12");
		SmsSettingActivity setting = launch(SmsSettingActivity.class, null);
		assertTrue(((ToggleButton) setting.findViewById(R.id.cb_sw_2)).isChecked());
		assertTrue(((ToggleButton) setting.findViewById(R.id.cb_sw_5)).isChecked());
		assertTrue(((ToggleButton) setting.findViewById(R.id.cb_sw_12)).isChecked());
		assertTrue(!((ToggleButton) setting.findViewById(R.id.cb_sw_3)).isChecked());

		((ToggleButton) setting.findViewById(R.id.cb_sw_3)).setChecked(true);
		setting.findViewById(R.id.header_right_btn).performClick();
		settle();
		// 10142 在 XURLRes 中没有方法：后台答不了，开关不保存，页面不关
		assertEquals("2,5,12", SharedPreferencesMgr.getString("checkSmsSwitch", ""));
		assertTrue(!setting.isFinishing());
	}

	@Test
	public void studentCheckinAsksForTheCardsAndStopsLoading() {
		loggedIn("沈教练");
		MemberEntity member = new MemberEntity();
		member.setSvrMid(5L);
		member.setMemberName("小红");
		StudentCheckinActivity checkin = launch(StudentCheckinActivity.class, new Intent().putExtra("table_member", member));
		View loading = checkin.findViewById(R.id.rl_loading_layout);
		// 10150 在 XURLRes 中没有方法：应答解析不了，加载层收起，列表为空
		waitUntil(() -> loading.getVisibility() == View.GONE);
		ListView list = ((PullToRefreshListView) checkin.findViewById(R.id.lv_std_detail)).getRefreshableView();
		assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
	}

	@Test
	public void studentHomePageShowsTheTitleAndTheSharePanel() {
		loggedIn("韩教练");
		Intent in = new Intent().putExtra("member_name", "小刚").putExtra("member_home_url", "http://127.0.0.1/member/1")
				.putExtra("share_title", "小刚的训练主页");
		StudentDetailShareActivity home = launch(StudentDetailShareActivity.class, in);
		assertEquals("小刚的训练主页", ((TextView) home.findViewById(R.id.header_title_text)).getText().toString());
		View panel = home.findViewById(R.id.panel_share_layout);
		home.findViewById(R.id.layout_header_share).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		home.findViewById(R.id.bt_share_by_wechat).performClick();
		home.findViewById(R.id.iv_share_close).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void vcardFromTheListThroughATemplateAndTheFormToThePreview() {
		loggedIn("杨教练");
		VCardListActivity cards = launch(VCardListActivity.class, null);
		cards.findViewById(R.id.btn_template).performClick();
		VCardTemplateActivity templates = next(cards, VCardTemplateActivity.class);
		GridView grid = (GridView) templates.findViewById(R.id.grd_templates);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 0);

		VcardInfoEditActivity form = next(templates, VcardInfoEditActivity.class);
		type(form, R.id.tv_name, "杨帆");
		type(form, R.id.tv_phone, "13900000000");
		type(form, R.id.tv_weixin, "yangfan");
		type(form, R.id.tv_email, "yang@");
		type(form, R.id.tv_address, "北京");
		type(form, R.id.tv_sportName, "网球");
		type(form, R.id.tv_position, "主教练");
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tv_email, "yang@example.com");
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("杨帆", SharedPreferencesMgr.getString("vcard_name", ""));

		VcardPreviewActivity preview = next(form, VcardPreviewActivity.class);
		String card = texts(preview.findViewById(R.id.card_container));
		assertTrue(card, card.contains("杨帆") && card.contains("13900000000") && card.contains("北京"));
		assertEquals("主教练", ((TextView) preview.findViewById(R.id.position_name)).getText().toString());
		assertEquals("网球", ((TextView) preview.findViewById(R.id.sport_name)).getText().toString());
		assertEquals("yangfan", ((TextView) preview.findViewById(R.id.weixin_number)).getText().toString());
		View generate = preview.findViewById(R.id.btn_next);
		generate.performClick();
		// 10152 在 XURLRes 中没有方法：取不到上传凭证，名片不生成，按钮恢复
		waitUntil(() -> generate.isEnabled());
		assertEquals(View.GONE, preview.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void savedVcardSharesAndReturns() throws Exception {
		loggedIn("朱教练");
		File pic = File.createTempFile("card", ".jpg");
		Intent in = new Intent().putExtra("type", 1).putExtra("pic_path", pic.getAbsolutePath());
		VcardShareActivity share = launch(VcardShareActivity.class, in);
		assertEquals("已保存至微名片列表", ((TextView) share.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, share.findViewById(R.id.delete_button).getVisibility());
		share.findViewById(R.id.share_wx).performClick();
		share.findViewById(R.id.button_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertTrue(share.isFinishing());
	}

	private static String teams(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof TeamEntity)
				names.append(((TeamEntity) list.getAdapter().getItem(i)).team.getTeamName()).append('\n');
		return names.toString();
	}

	/** 让主线程上延时的任务到期 */
	private static boolean later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return true;
	}

	private static void show(HomeActivity home, Fragment fragment) {
		home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
		home.getSupportFragmentManager().executePendingTransactions();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void settle() {
		long end = System.currentTimeMillis() + 300;
		waitUntil(() -> System.currentTimeMillis() > end);
	}
}
