package com.garremex.checkin.activity.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.SMSActivity;
import com.garremex.checkin.model.campaign.Course;
import com.garremex.checkin.model.jd.Resume;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.db.GarremexDBAdapter;
import com.garremex.db.MemberEntity;
import com.garremex.db.Project;
import com.garremex.db.TeamTable;
import com.garremex.stub.server.Store;
import com.garremex.view.wheel.widget.WheelView;
import com.pridatra.common.SharedPreferencesMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Forms and pickers of activity/diary: campaign, résumé, projects, team SMS. */
public class DiaryFormsTest extends AppTest {

	/** The row of a FormAdapter list whose label is the given one. */
	private static View row(RecyclerView list, String label) {
		// Only rows currently attached to the RecyclerView are searched; a row scrolled out of the
		// list is reported as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (label.equals(((TextView) v.findViewById(R.id.row_label)).getText().toString())) return v;
		}
		// The message lists the texts shown, to tell which rows were there.
		throw new AssertionError("no row " + label + " in\n" + texts(list));
	}

	private static void type(RecyclerView list, String label, String text) {
		((EditText) row(list, label).findViewById(R.id.row_edit)).setText(text);
	}

	private static void answer(Activity act, Class<?> started, Intent data) {
		// getNextStartedActivity consumes the intent; the class is checked before RESULT_OK is
		// delivered as if that screen had returned data.
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(started.getName(), in.getComponent().getClassName());
		shadowOf(act).receiveResult(in, Activity.RESULT_OK, data);
	}

	/** Picks 浙江省 (the 11th province by code) and its second city, 宁波市, in the province/city picker. */
	private static void pickCity(View row) {
		row.findViewById(R.id.row_value).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.pick_province)).setCurrentItem(10);
		((WheelView) d.findViewById(R.id.pick_city)).setCurrentItem(1);
		// The sure button commits both wheels to the row.
		d.findViewById(R.id.dialog_pick_sure).performClick();
	}

	@Test
	public void campaignShareCopiesTheShortLink() {
		ShareContentItemEntity content = new ShareContentItemEntity();
		content.url = server.fileUrl("camp-1");
		CampaignShareActivity act = launch(CampaignShareActivity.class,
				new Intent().putExtra("share_content", content).putExtra("short_url", "http://t.cn/abc"));
		act.findViewById(R.id.copy_link).performClick();

		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://t.cn/abc", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingThePaidTemplateOpensThePaidCampaignForm() {
		CampaignTemplateActivity act = launch(CampaignTemplateActivity.class, new Intent());
		GridView grid = (GridView) act.findViewById(R.id.template_gird);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 2 is the paid template; the form it opens must carry pay=true.
		grid.performItemClick(null, 2, 2);
		// 300 ms of looper time lets the delayed start after the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(EnrollInfoActivity.class.getName(), in.getComponent().getClassName());
		assertTrue(in.getBooleanExtra("pay", false));
		// RESULT_OK from the form closes the template picker too.
		shadowOf(act).receiveResult(in, Activity.RESULT_OK, null);
		assertTrue(act.isFinishing());
	}

	@Test
	public void filledCampaignIsKeptAsDraftAndSubmittedUntilTheBackendRejectsItsMethod() {
		loggedIn("周教练");
		EnrollInfoActivity act = launch(EnrollInfoActivity.class, new Intent());
		RecyclerView list = (RecyclerView) act.findViewById(R.id.recycler_view);
		type(list, "活动标题", "暑期游泳招生");
		type(list, "招生对象", "6-12岁儿童");
		row(list, "报名开始时间").findViewById(R.id.row_value).performClick();
		// tv_enter accepts the date picker's default value.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		row(list, "报名结束时间").findViewById(R.id.row_value).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		// The city picker reads areaMap, which fills in after launch, so it must hold data before
		// the picker opens.
		waitUntil(() -> act.areaMap.get(0) != null);
		pickCity(row(list, "上课城市"));
		assertEquals("浙江省 宁波市", ((TextView) row(list, "上课城市").findViewById(R.id.row_value)).getText().toString());
		type(list, "场馆地址", "海淀游泳馆");
		row(list, "课程1").findViewById(R.id.row_value).performClick();
		Course course = new Course();
		course.courseTitle = "初级班";
		course.coursePrice = "800";
		answer(act, LessonEditActivity.class, new Intent().putExtra("course", course));
		type(list, "联系人", "周教练");
		type(list, "联系电话", "13900000001");
		// Typed fields are kept in SharedPreferences as a draft before any submit.
		assertEquals("暑期游泳招生", SharedPreferencesMgr.getString("camp_enroll_title", ""));

		act.findViewById(R.id.submit_commit_button).performClick();
		// The button stays disabled while the request is out and comes back when the answer
		// arrives; the activity neither finishes nor starts another screen.
		assertFalse(act.findViewById(R.id.submit_commit_button).isEnabled());
		waitUntil(() -> act.findViewById(R.id.submit_commit_button).isEnabled());
		assertFalse(act.isFinishing());
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void resumeTakesWorkExperiencesFromTheExperienceEditor() {
		loggedIn("吴教练");
		MyResumeActivity act = launch(MyResumeActivity.class, new Intent());
		RecyclerView list = (RecyclerView) act.findViewById(R.id.resume_list);
		row(list, "工作经历1").findViewById(R.id.row_value).performClick();
		Resume work = new Resume();
		work.optType = 1;
		work.jobPosition = "游泳教练";
		work.workplace = "海淀游泳馆";
		answer(act, AddExperienceActivity.class, new Intent().putExtra("resume", work));

		assertEquals("游泳教练 海淀游泳馆", ((TextView) row(list, "工作经历1").findViewById(R.id.row_value)).getText().toString());
		// Filling the first experience row adds an empty 工作经历2 row for the next one.
		assertEquals("添加工作经历", ((TextView) row(list, "工作经历2").findViewById(R.id.row_value)).getText().toString());
		act.findViewById(R.id.resume_save).performClick();
		// Saving with no name is refused first.
		assertEquals("姓名为必填项", ShadowToast.getTextOfLatestToast());

		type(list, "姓名", "吴教练");
		row(list, "性别").findViewById(R.id.row_value).performClick();
		// btn_finish accepts the default choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		type(list, "手机号码", "13900000002");
		row(list, "出生年月").findViewById(R.id.row_value).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		waitUntil(() -> act.areaMap.get(0) != null);
		pickCity(row(list, "地点"));
		assertEquals("浙江省 宁波市", ((TextView) row(list, "地点").findViewById(R.id.row_value)).getText().toString());
		type(list, "求职岗位", "游泳教练");
		row(list, "期望薪资").findViewById(R.id.row_value).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		row(list, "运动项目").findViewById(R.id.row_value).performClick();
		ArrayList<Project> sports = new ArrayList<Project>();
		sports.add(new Project(0, 3, "游泳"));
		answer(act, ProjectSelectActivity.class, new Intent().putExtra("sportList", sports));
		// 表单齐全：保存发出 10168（其方法不在树中，服务器不认），按钮在回答后恢复
		act.findViewById(R.id.resume_save).performClick();
		assertFalse(act.findViewById(R.id.resume_save).isEnabled());
		waitUntil(() -> act.findViewById(R.id.resume_save).isEnabled());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void projectPickerKeepsToTheMaximumAndReturnsThePick() {
		Store.Coach c = loggedIn("郑教练");
		// Two projects in the local database give the grid two items.
		DbManager.getInstance().getProjectDao().insert(new Project(c.id, 3, "游泳"));
		DbManager.getInstance().getProjectDao().insert(new Project(c.id, 5, "跳水"));
		ProjectSelectActivity act = launch(ProjectSelectActivity.class, new Intent().putExtra("max_select", 1));
		GridView grid = (GridView) act.findViewById(R.id.gVSportChoice);
		assertEquals(2, grid.getAdapter().getCount());
		// Picking position 1 (跳水) and then position 0 goes past max_select 1, so the second pick
		// is refused and only 跳水 stays.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		assertEquals("最多选择1个项目", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.btn_right).performClick();
		// The pick comes back in the result intent, not through a started activity.
		ArrayList<Project> picked = (ArrayList<Project>) shadowOf(act).getResultIntent().getSerializableExtra("sportList");
		assertEquals(1, picked.size());
		assertEquals("跳水", picked.get(0).getName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void teamSmsStartsWithTheWholeTeamAndSendsThePickedMembers() {
		Store.Coach c = loggedIn("冯教练");
		GarremexDBAdapter db = GarremexDBAdapter.getDBAdapter();
		db.setCoachId(c.id); // 本地库中是该教练同步下来的班级和学员
		SQLiteDatabase sql = db.open();
		ContentValues team = new ContentValues();
		team.put("_coach_id", c.id);
		// Team id 41 must match the teamId extra and the students' _team_id.
		team.put("_team_id", 41);
		team.put("_team_name", "周六游泳班");
		team.put("_team_num", 2);
		team.put("_operate_type", 0);
		sql.insert("t_teams", null, team);
		for (String[] m : new String[][] { { "51", "小明" }, { "52", "小红" } }) {
			ContentValues v = new ContentValues();
			v.put("_coach_id", c.id);
			v.put("_team_id", 41);
			v.put("_student_id", Integer.parseInt(m[0]));
			v.put("_student_name", m[1]);
			v.put("_operate_type", 0);
			sql.insert("t_students", null, v);
		}
		TeamTable t = new TeamTable();
		t.setTid(41L);

		TeamSmsSelectActivity act = launch(TeamSmsSelectActivity.class, new Intent().putExtra("teamId", 41L).putExtra("table_team", t));
		assertEquals("周六游泳班", ((TextView) act.findViewById(R.id.name)).getText().toString());
		// Every member starts selected: 2 of 2.
		assertEquals("确定(2)", ((TextView) act.findViewById(R.id.confirm)).getText().toString());
		act.findViewById(R.id.select_all).performClick();
		// select_all on a full selection clears it.
		assertEquals("确定(0)", ((TextView) act.findViewById(R.id.confirm)).getText().toString());
		ListView members = (ListView) act.findViewById(R.id.members);
		// Position 1 is 小红, the second student inserted.
		members.performItemClick(null, 1, 1);

		act.findViewById(R.id.confirm).performClick();
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(SMSActivity.class.getName(), in.getComponent().getClassName());
		// teamId is read as an int; an extra stored as long would read back as 0 with Bundle.
		assertEquals(41, in.getIntExtra("teamId", 0));
		ArrayList<MemberEntity> picked = (ArrayList<MemberEntity>) in.getSerializableExtra("sms_members");
		assertEquals(1, picked.size());
		assertEquals("小红", picked.get(0).getMemberName());
	}
}
