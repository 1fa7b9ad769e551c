package com.garremex.checkin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.ApplyJoinOrgActivity;
import com.garremex.checkin.activity.ApplyJoinSucActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.OrgDynamicInfoActivity;
import com.garremex.checkin.activity.PersonalInfoEditActivity;
import com.garremex.checkin.fragment.PersonalInfoFragment;
import com.garremex.checkin.model.organization.OrganListEntity;
import com.garremex.stub.server.OrgApi;
import com.garremex.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

/** 教练中心：资料与头像、编辑资料、机构的申请/取消/退出/创建，以及机构动态里处理入会申请。 */
public class CoachCentreTest extends AppTest {

	/**
	 * Returns the home screen already on the coach centre, with the delayed profile request sent
	 * but not yet answered, so callers still wait for the data they check.
	 */
	static HomeActivity centre() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.findViewById(R.id.user_info_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // 进入 0.5 秒后拉取资料
		return home;
	}

	/**
	 * The view must be a TextView or a subclass such as EditText or Button, or the cast throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This is the popup shown most recently anywhere in the application, so the click that opens
	 * the wanted popup must come right before this call.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Runs the queued main-thread work after the click so its effects, such as a started activity
	 * or a sent request, can be asserted at once.
	 */
	static void clickPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A random name gives each call its own file, and real JPEG bytes (120 by 90, quality 90) give
	 * the upload an image it can decode.
	 */
	static File jpeg() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".jpg");
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	static OrgApi org() {
		return server.api(OrgApi.class);
	}

	/** 另一位教练创建的机构 */
	static OrgApi.Org orgOf(Store.Coach owner, String name) {
		OrgApi.Org o = new OrgApi.Org();
		// Taking the id from the store keeps it apart from every other record the store has handed
		// out.
		o.id = server.store.nextId();
		o.ownerId = owner.id;
		o.name = name;
		o.description = name;
		o.createTime = Store.now();
		o.members.put(owner.id, 1);
		org().orgs.put(o.id, o);
		return o;
	}

	/**
	 * The avatar url is cleared, so a url found after an upload must have been written by that
	 * upload.
	 */
	static Store.Coach coach(String name, String sport) {
		Store.Coach c = loggedIn(name);
		c.sport = sport;
		c.avatarUrl = "";
		return c;
	}

	// ---- 2. 教练中心与头像 ----

	@Test
	public void centreShowsTheCoachAndAGalleryPhotoBecomesTheAvatar() throws Exception {
		Store.Coach c = coach("郑教练", "篮球");
		HomeActivity home = centre();
		waitUntil(() -> "郑教练".equals(text(home, R.id.name_tv)));
		// This button shows the coach's sport, or a prompt to complete the profile when the sport
		// is empty.
		assertEquals("篮球", text(home, R.id.btn_modify));
		assertEquals("与我相关的俱乐部(0)", text(home, R.id.my_org_tv));

		home.findViewById(R.id.user_iv).performClick();
		clickPopup(R.id.btn_second); // 相册
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The picked image comes back as a file Uri rather than a content Uri, so the app has to
		// read it by path.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));

		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Files are stored under the last path segment of the avatar url, for example
		// ".../abc.jpg" is stored as "abc.jpg".
		String key = c.avatarUrl.substring(c.avatarUrl.lastIndexOf('/') + 1);
		assertTrue(key.endsWith(".jpg"));
		assertNotNull(server.store.files.get(key));
	}

	// ---- 3. 编辑资料 ----

	@Test
	public void editedNameAndSportShowInTheCentreAndTheMenu() {
		Store.Coach c = coach("吴教练", "");
		HomeActivity home = centre();
		waitUntil(() -> "补全资料".equals(text(home, R.id.btn_modify)));
		home.findViewById(R.id.btn_right).performClick();
		ShadowActivity.IntentForResult it = shadowOf(home).getNextStartedActivityForResult();
		// Building the edit screen from the intent the centre started keeps that intent's extras.
		PersonalInfoEditActivity edit = Robolectric.buildActivity(PersonalInfoEditActivity.class, it.intent).setup().get();
		waitUntil(() -> "吴教练".equals(text(edit, R.id.name_et)));
		assertFalse(edit.findViewById(R.id.btn_finish).isEnabled()); // 未改动不能保存

		((EditText) edit.findViewById(R.id.name_et)).setText("吴大伟");
		((EditText) edit.findViewById(R.id.course_et)).setText("游泳");
		// Changing either field is enough to enable saving.
		assertTrue(edit.findViewById(R.id.btn_finish).isEnabled());
		edit.findViewById(R.id.btn_finish).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("吴大伟", c.name);
		assertEquals("游泳", c.sport);

		// Hands the edit screen's result code back to the centre as if the user had returned, with
		// no data intent.
		shadowOf(home).receiveResult(it.intent, shadowOf(edit).getResultCode(), null);
		waitUntil(() -> "吴大伟".equals(text(home, R.id.name_tv)));
		assertEquals("游泳", text(home, R.id.btn_modify));
		home.findViewById(R.id.btn_menu_drawer).performClick();
		// The drawer header shows the new name as well as the centre.
		waitUntil(() -> texts(home.findViewById(R.id.user_info_layout)).contains("吴大伟"));
	}

	@Test
	public void emptyNameIsRefusedAndTheScreenStays() {
		Store.Coach c = coach("钟教练", "足球");
		PersonalInfoEditActivity edit = launch(PersonalInfoEditActivity.class, null);
		waitUntil(() -> "钟教练".equals(text(edit, R.id.name_et)));
		((EditText) edit.findViewById(R.id.name_et)).setText("  ");
		// A name of only spaces is refused like an empty one.
		edit.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> "请输入姓名".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("钟教练", c.name);
	}

	@Test
	public void cameraPhotoIsCroppedAndUploadedOnSave() throws Exception {
		Store.Coach c = coach("袁教练", "田径");
		PersonalInfoEditActivity edit = launch(PersonalInfoEditActivity.class, null);
		waitUntil(() -> "袁教练".equals(text(edit, R.id.name_et)));
		// The camera option needs mounted external storage, so this is set before the popup is
		// opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.avatar_layout).performClick();
		clickPopup(R.id.btn_first); // 拍照
		ShadowActivity.IntentForResult take = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The camera result has no data intent; the crop step must work from the file the app gave
		// the camera.
		shadowOf(edit).receiveResult(take.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The cropped image comes back as a Bitmap in the "data" extra.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// A new avatar alone enables saving, with no text changed.
		assertTrue(edit.findViewById(R.id.btn_finish).isEnabled());

		// The upload happens on save, not when the crop returns.
		edit.findViewById(R.id.btn_finish).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.store.files.get(c.avatarUrl.substring(c.avatarUrl.lastIndexOf('/') + 1)));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	// ---- 4. 机构 ----

	static int pos(GridView grid, int orgId, int offset) {
		PersonalInfoFragment.GridAdapter a = (PersonalInfoFragment.GridAdapter) grid.getAdapter();
		for (int i = 0; i < a.getRealyCount(); i++)
			if (((OrganListEntity) a.getItem(i)).id == orgId) return i + offset;
		return -1;
	}

	/**
	 * Switches the acting coach by registering a fresh session on the server and in the app.
	 * Screens that have already loaded keep their old data until they fetch again.
	 */
	static void asCoach(Store.Coach c) {
		String session = UUID.randomUUID().toString();
		server.store.sessions.put(session, c.id);
		app().setCoach(c.id, session);
	}

	@Test
	public void applyCancelAndApplyAgainThenTheOwnerAgreesInTheFeed() {
		Store.Coach owner = newCoach("马教练", "x");
		OrgApi.Org o = orgOf(owner, "飞鹰篮球俱乐部");
		Store.Coach c = coach("杨教练", "篮球");
		HomeActivity home = centre();
		GridView other = (GridView) home.findViewById(R.id.grid_org_other);
		GridView mine = (GridView) home.findViewById(R.id.grid_org);
		waitUntil(() -> pos(other, o.id, 0) >= 0);

		// Applying moves the org from the other grid into the coach's own grid, with status 0
		// (pending).
		other.performItemClick(null, pos(other, o.id, 0), 0);
		clickPopup(R.id.btn_treat_second); // 确认申请
		waitUntil(() -> pos(mine, o.id, 1) > 0 && pos(other, o.id, 0) < 0);
		assertEquals(Integer.valueOf(0), o.members.get(c.id));

		mine.performItemClick(null, pos(mine, o.id, 1), 0); // 申请中：取消申请
		clickPopup(R.id.btn_treat_second);
		// Cancelling removes the member entry entirely rather than changing its status.
		waitUntil(() -> pos(other, o.id, 0) >= 0 && pos(mine, o.id, 1) < 0);
		assertFalse(o.members.containsKey(c.id));

		other.performItemClick(null, pos(other, o.id, 0), 0);
		clickPopup(R.id.btn_treat_second);
		waitUntil(() -> pos(mine, o.id, 1) > 0);

		asCoach(owner); // 机构创建者在机构动态里同意
		OrgDynamicInfoActivity feed = launch(OrgDynamicInfoActivity.class, null);
		ListView list = (ListView) feed.findViewById(R.id.listview);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The wrapped adapter skips the list's header, so this count is only the request rows.
		waitUntil(() -> rows.getCount() == 1);
		View row = rows.getView(0, null, list);
		assertTrue(texts(row).contains("杨教练教练申请加入“飞鹰篮球俱乐部”"));
		row.findViewById(R.id.btn_agree).performClick();
		// Agreeing changes the applicant's status from 0 to 1.
		waitUntil(() -> Integer.valueOf(1).equals(o.members.get(c.id)));
		waitUntil(() -> texts(rows.getView(0, null, list)).contains("同意加入"));
	}

	@Test
	public void requestArrivingBeforeTheAgreeJoinsTheRefreshedFeed() {
		Store.Coach owner = coach("韩教练", "游泳");
		OrgApi.Org a = orgOf(owner, "海豚游泳"), b = orgOf(owner, "浪花游泳");
		String first = UUID.randomUUID().toString(), second = UUID.randomUUID().toString();
		server.store.sessions.put(first, newCoach("秦教练", "x").id);
		server.store.sessions.put(second, newCoach("许教练", "x").id);
		// The application goes straight to the server under the applicant's session, without the
		// app. A flag of 0 means it was accepted.
		assertEquals(0, post(first, "method", "organization.applyJoinOrganization", "organizationId", "" + a.id).getIntValue("flag"));

		OrgDynamicInfoActivity feed = launch(OrgDynamicInfoActivity.class, null);
		ListView list = (ListView) feed.findViewById(R.id.listview);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 1);
		// This second request reaches the server after the feed has loaded, so only a refresh can
		// show it.
		assertEquals(0, post(second, "method", "organization.applyJoinOrganization", "organizationId", "" + b.id).getIntValue("flag"));
		rows.getView(0, null, list).findViewById(R.id.btn_agree).performClick();
		waitUntil(() -> rows.getCount() == 2);
		// After the refresh the newer request is on top and the agreed one is below it.
		assertTrue(texts(rows.getView(0, null, list)).contains("许教练教练申请加入“浪花游泳”"));
		assertTrue(texts(rows.getView(1, null, list)).contains("同意加入"));
		assertEquals(Integer.valueOf(1), a.members.get(server.store.sessions.get(first)));
	}

	@Test
	public void memberQuitsButTheCreatorCannot() {
		Store.Coach owner = coach("彭教练", "网球");
		OrgApi.Org o = orgOf(owner, "彭氏网球");
		Store.Coach member = newCoach("曹教练", "x");
		o.members.put(member.id, 1);

		HomeActivity home = centre(); // 创建者
		GridView mine = (GridView) home.findViewById(R.id.grid_org);
		waitUntil(() -> pos(mine, o.id, 1) > 0);
		mine.performItemClick(null, pos(mine, o.id, 1), 0);
		clickPopup(R.id.btn_treat_second);
		// The creator's quit is refused and the membership stays.
		waitUntil(() -> "创建者不能退出机构".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(o.members.containsKey(owner.id));

		asCoach(member); // 换成成员教练，回到教练中心重新拉取
		// Leaving the centre and coming back makes it fetch again for the coach who is now acting.
		home.findViewById(R.id.courses_layout).performClick();
		home.findViewById(R.id.user_info_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		GridView mine2 = (GridView) home.findViewById(R.id.grid_org);
		waitUntil(() -> pos(mine2, o.id, 1) > 0);
		mine2.performItemClick(null, pos(mine2, o.id, 1), 0);
		clickPopup(R.id.btn_treat_second);
		// After a quit the org leaves the grid and its member entry is removed.
		waitUntil(() -> pos(mine2, o.id, 1) < 0);
		assertFalse(o.members.containsKey(member.id));
	}

	@Test
	public void applyForANewOrganisationNeedsADescription() {
		Store.Coach c = coach("谢教练", "羽毛球");
		HomeActivity home = centre();
		GridView mine = (GridView) home.findViewById(R.id.grid_org);
		waitUntil(() -> "谢教练".equals(text(home, R.id.name_tv)));
		mine.performItemClick(null, 0, 0); // 第一格：创建俱乐部
		ShadowActivity.IntentForResult it = shadowOf(home).getNextStartedActivityForResult();
		ApplyJoinOrgActivity apply = Robolectric.buildActivity(ApplyJoinOrgActivity.class, it.intent).setup().get();
		// An empty description is refused at once, with no request sent, so the toast is checked
		// without waiting.
		apply.findViewById(R.id.btn_apply).performClick();
		assertEquals("备注信息不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) apply.findViewById(R.id.apply_et)).setText("谢氏羽毛球\n青少年培训");
		apply.findViewById(R.id.btn_apply).performClick();
		// The success screen is started only after the server answers.
		waitUntil(() -> shadowOf(apply).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sucIt = shadowOf(apply).getNextStartedActivityForResult();
		ApplyJoinSucActivity suc = Robolectric.buildActivity(ApplyJoinSucActivity.class, sucIt.intent).setup().get();
		suc.findViewById(R.id.btn_ok).performClick();
		shadowOf(apply).receiveResult(sucIt.intent, shadowOf(suc).getResultCode(), null);
		assertTrue(apply.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		// The org's name is the first line of the text, so "谢氏羽毛球\n青少年培训" gives "谢氏羽毛球".
		assertEquals("谢氏羽毛球", org().orgNameOf(c.id));

	}
}
