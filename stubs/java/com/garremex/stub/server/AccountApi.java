// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：登录注册、验证码、教练资料 (coach.*)。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountApi {
	/** 验证码有效期（毫秒） */
	public long codeTtl = 10 * 60 * 1000L;

	private final BackendServer s;
	private final Map<String, Long> codeTimes = new HashMap<String, Long>();
	private final Random random = new Random();
	/** 扫码登录：网页端 token -> 确认的教练 id */
	public final Map<String, Integer> webLogins = new HashMap<String, Integer>();
	/** 运动项目名 -> 编号 */
	private final Map<String, Integer> sportIds = new HashMap<String, Integer>();

	public AccountApi(final BackendServer s) {
		this.s = s;
		s.register("coach.signIn", r -> {
			Store.Coach c = byPhone(r.get("phoneNumber"));
			if (c == null) return flag(1, "该手机号未注册");
			if (!c.password.equals(r.get("password"))) return flag(2, "密码错误");
			JSONObject o = session(c, "登录成功");
			o.put("smsSwitch", c.smsSwitch);
			return o;
		});
		s.register("coach.signUp", r -> {
			String phone = r.get("phoneNumber");
			if (phone == null || phone.isEmpty()) throw new ApiError(2, "请输入手机号");
			if (byPhone(phone) != null) return flag(1, "手机号已注册");
			int f = useCode(phone, r.get("vcode"));
			if (f != 0) return flag(f, f == 2 ? "验证码已过期" : "验证码错误");
			Store.Coach c = new Store.Coach();
			c.id = s.store.nextId();
			c.phone = phone;
			c.password = r.get("password");
			c.name = "";
			c.sport = "";
			c.avatarUrl = "";
			s.store.coaches.put(c.id, c);
			s.api(MoneyApi.class).onCoachCreated(c);
			return session(c, "注册成功");
		});
		s.register("coach.getSignUpVcode", r -> {
			String phone = r.get("phoneNumber");
			if (phone == null || phone.isEmpty()) throw new ApiError(2, "请输入手机号");
			if (byPhone(phone) != null) return flag(1, "手机号已注册");
			return sendCode(phone);
		});
		s.register("coach.getResetPwdVcode", r -> {
			Store.Coach c = resetTarget(r);
			if (c == null) return flag(1, "该手机号未注册");
			return sendCode(c.phone);
		});
		s.register("coach.resetPassword", r -> {
			Store.Coach c = resetTarget(r);
			if (c == null) return flag(1, "该手机号未注册");
			if (r.get("password") == null || !r.get("password").equals(r.get("confirmPassword")))
				throw new ApiError(2, "两次输入的密码不一致");
			int f = useCode(c.phone, r.get("vcode"));
			if (f != 0) return flag(f, f == 2 ? "验证码已过期" : "验证码错误");
			c.password = r.get("password");
			dropSessions(c.id);
			return session(c, "密码修改成功");
		});
		s.register("coach.signOut", r -> {
			Store.Coach c = r.coach();
			s.store.sessions.remove(r.get("sessionId"));
			if (r.get("deviceToken") != null && r.get("deviceToken").equals(c.pushId)) c.pushId = null;
			return flag(0, "注销成功");
		});
		s.register("coach.getCoachAlert", r -> {
			Store.Coach c = r.coach();
			JSONObject o = new JSONObject(true);
			o.put("name", c.name);
			o.put("avatarUrl", c.avatarUrl);
			o.put("smsSwitch", c.smsSwitch);
			o.put("walletSwitch", 1);
			o.put("teamSmsSwitch", c.teamSmsSwitch);
			o.put("newReviewCnt", s.api(DiaryApi.class).newReviewCount(c.id) > 0 ? 1 : 0);
			o.put("newOrgStatus", s.api(OrgApi.class).hasUnread(c.id) ? 1 : 0);
			if (c.groupId == null) c.groupId = String.valueOf(s.store.nextId());
			o.put("groupId", c.groupId);
			o.put("unread", s.api(MoneyApi.class).unreadCount(c) > 0 ? 1 : 0);
			s.api(TeamApi.class).fillCoachAlert(c, o);
			s.api(DiaryApi.class).fillCoachAlert(c, o);
			o.put("newWalletStatus", s.api(MoneyApi.class).hasNewTrades(c) ? 1 : 0);
			return o;
		});
		s.register("coach.bindYoumengPushMessage", r -> {
			Store.Coach c = r.coach();
			c.pushId = r.get("deviceToken");
			return flag(0, "");
		});
		s.register("coach.getCoachDetail", r -> {
			Store.Coach c = r.coach();
			JSONObject o = new JSONObject(true);
			o.put("name", c.name);
			o.put("avatarUrl", c.avatarUrl);
			o.put("phoneNumber", c.phone);
			o.put("sportName", c.sport);
			o.put("recommendFlag", c.recommendPhone == null ? 0 : 1);
			o.put("recommendPhone", c.recommendPhone == null ? "" : c.recommendPhone);
			s.api(OrgApi.class).fillCoachDetail(c, o);
			JSONArray sports = new JSONArray(); // 教练资料里的运动项目（一个名字），编号按名字固定
			if (c.sport != null && !c.sport.isEmpty()) {
				JSONObject e = new JSONObject(true);
				e.put("id", sportIds.computeIfAbsent(c.sport, k -> s.store.nextId()));
				e.put("name", c.sport);
				sports.add(e);
			}
			o.put("mySportList", sports);
			return o;
		});
		s.register("coach.saveCoachDetail", r -> {
			Store.Coach c = r.coach();
			if (r.get("name") == null || r.get("name").trim().isEmpty()) return flag(1, "请输入姓名");
			c.name = r.get("name");
			if (r.get("sportName") != null) c.sport = r.get("sportName");
			return flag(0, "保存成功");
		});
		s.register("coach.uploadAvatar", r -> {
			Store.Coach c = r.coach();
			String key = "avatar_c" + c.id + "_" + s.store.nextId() + "." + ext(r.get("fileExtName"));
			c.avatarUrl = s.fileUrl(key);
			JSONObject o = flag(0, "");
			o.put("memberId", 0);
			o.put("key", key);
			o.put("uptoken", s.issueUploadToken());
			return o;
		});
		s.register("coach.changeSMSStatus", r -> {
			Store.Coach c = r.coach();
			c.smsSwitch = r.getInt("smsSwitch", c.smsSwitch == 0 ? 1 : 0);
			return flag(0, "更改成功");
		});
		s.register("coach.scanSignIn", r -> {
			Store.Coach c = r.coach();
			String token = r.get("token");
			if (token == null || token.isEmpty()) return flag(1, "二维码无效");
			webLogins.put(token, c.id);
			return flag(0, "登录成功");
		});
		s.register("coach.saveRecommendPhone", r -> {
			Store.Coach c = r.coach();
			c.recommendPhone = r.get("recommendPhone");
			return flag(0, "保存成功");
		});
		s.register("coach.getRecommendPhone", r -> {
			Store.Coach c = r.coach();
			JSONObject o = new JSONObject(true);
			o.put("recommendPhone", c.recommendPhone == null ? "" : c.recommendPhone);
			return o;
		});
	}

	static JSONObject flag(int flag, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("flag", flag);
		o.put("msg", msg);
		return o;
	}

	static String ext(String e) {
		return e == null || e.isEmpty() ? "jpg" : e.replace(".", "");
	}

	public Store.Coach byPhone(String phone) {
		if (phone == null) return null;
		for (Store.Coach c : s.store.coaches.values())
			if (phone.equals(c.phone)) return c;
		return null;
	}

	/** getPwd：参数里的手机号；modifyPwd：不带手机号，取登录教练 */
	private Store.Coach resetTarget(Req r) {
		String phone = r.get("phoneNumber");
		if (phone == null || phone.isEmpty()) return r.coachOrNull();
		return byPhone(phone);
	}

	private JSONObject sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		s.store.smsCodes.put(phone, code);
		codeTimes.put(phone, System.currentTimeMillis());
		JSONObject o = flag(0, "验证码已发送");
		o.put("phoneNumber", phone);
		return o;
	}

	/** 0 通过（验证码作废），2 过期或未发过，3 错误 */
	private int useCode(String phone, String vcode) {
		String code = s.store.smsCodes.get(phone);
		Long t = codeTimes.get(phone);
		if (code == null || t == null || System.currentTimeMillis() - t > codeTtl) return 2;
		if (!code.equals(vcode)) return 3;
		s.store.smsCodes.remove(phone);
		codeTimes.remove(phone);
		return 0;
	}

	private JSONObject session(Store.Coach c, String msg) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		s.store.sessions.put(sid, c.id);
		JSONObject o = flag(0, msg);
		o.put("coachId", c.id);
		o.put("sessionId", sid);
		return o;
	}

	private void dropSessions(int coachId) {
		for (Iterator<Integer> it = s.store.sessions.values().iterator(); it.hasNext();)
			if (it.next() == coachId) it.remove();
	}
}
