package com.garremex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.XPaser;
import com.garremex.checkin.model.diary.GetDiaryListResp;
import com.garremex.checkin.model.sign.LoginResp;
import com.garremex.checkin.model.team.CheckHistoryResp;
import com.pridatra.common.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 接口回答 -> 响应类；错误回答与无法解析的回答 -> 失败 */
@RunWith(RobolectricTestRunner.class)
public class JsonPaserFactoryTest {

	@Test
	public void answerBecomesItsResponseClass() {
		// The number is the request id, which selects the response class.
		Object obj = XPaser.getInstance().Paser("{\"flag\":0,\"coachId\":12,\"sessionId\":\"abc\",\"smsSwitch\":1}", 10001);
		LoginResp resp = (LoginResp) obj;
		assertEquals(12, resp.coachId);
		assertEquals("abc", resp.sessionId);
		assertEquals(1, resp.smsSwitch);
	}

	@Test
	public void arrayAnswerIsParsedByTheEntity() {
		CheckHistoryResp resp = (CheckHistoryResp) XPaser.getInstance().Paser(
				"[{\"teamCheckId\":3,\"attendNum\":5,\"createTime\":\"2015-06-01 09:30:00\"}]", 10031);
		assertEquals(1, resp.memberList.size());
		assertEquals(5, resp.memberList.get(0).attendNum);
	}

	@Test
	public void codeAndSolutionAnswerIsAFailureShowingTheSolution() {
		XBaseActivity act = Robolectric.buildActivity(XBaseActivity.class).create().get();
		Object obj = XPaser.getInstance().Paser("{\"code\":21,\"message\":\"INVALID_SESSION\",\"solution\":\"请重新登录\"}", 10051);
		assertEquals(21, ((BaseEntity) obj).code);
		assertTrue(act.isFail(obj));
		// isFail shows the answer's solution text as a toast.
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownIdOrBrokenAnswerStaysRawTextAndFails() {
		XBaseActivity act = Robolectric.buildActivity(XBaseActivity.class).create().get();
		// An id with no response class returns the answer text itself.
		Object unknown = XPaser.getInstance().Paser("{\"flag\":0}", 10113);
		// Text that is not JSON comes back unchanged.
		Object broken = XPaser.getInstance().Paser("<html>502</html>", 10001);
		assertEquals("{\"flag\":0}", unknown);
		assertEquals("<html>502</html>", broken);
		assertTrue(act.isFail(unknown));
		assertTrue(act.isFail(broken));
	}

	@Test
	public void diaryListAnswerIsCached() {
		// Robolectric clears preferences between tests, so this starts empty.
		assertNull(SharedPreferencesMgr.getString("diary_list", null));
		String json = "{\"flag\":0}";
		assertTrue(XPaser.getInstance().Paser(json, 10039) instanceof GetDiaryListResp);
		// Parsing id 10039 stores the raw answer under "diary_list".
		assertEquals(json, SharedPreferencesMgr.getString("diary_list", null));
	}
}
