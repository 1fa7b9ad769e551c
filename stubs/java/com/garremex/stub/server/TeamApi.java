// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：班级、学员、点名、班级短信 (team.* / member.* / student.*)。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamApi {
	private final BackendServer s;
	/** 班级短信记录：teamId -> 按发送顺序的 SMSEntity */
	private final Map<Integer, List<JSONObject>> sms = new HashMap<Integer, List<JSONObject>>();
	/** “发出”的短信：{手机号, 内容} */
	public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());

	public TeamApi(final BackendServer s) {
		this.s = s;
		Store st = s.store;
		BackendServer.Handler list = r -> {
			Store.Coach c = r.coach();
			JSONObject o = AccountApi.flag(0, "");
			sync(c, r, o);
			int status = r.getInt("status", 2);
			JSONArray teams = new JSONArray();
			for (Store.Team t : teamsOf(c))
				if (status == 2 || t.status == status) teams.add(course(t));
			o.put("unread", s.api(MoneyApi.class).unreadCount(c));
			o.put("teamList", teams);
			o.put("avatarUrl", c.avatarUrl);
			o.put("name", c.name);
			return o;
		};
		s.register("team.getList", list);
		s.register("team.getTeamWithMemberList", r -> {
			Store.Coach c = r.coach();
			JSONArray teams = new JSONArray();
			for (Store.Team t : teamsOf(c))
				if (!membersOf(t.id).isEmpty()) teams.add(course(t));
			JSONObject o = AccountApi.flag(0, "");
			o.put("teamList", teams);
			return o;
		});
		s.register("team.createTeam", r -> {
			Store.Coach c = r.coach();
			String name = r.get("name");
			if (name == null || name.trim().isEmpty()) return AccountApi.flag(1, "请输入班级名称");
			Store.Team t = newTeam(c, name.trim(), 0);
			JSONObject o = AccountApi.flag(0, "创建成功");
			o.put("id", t.id);
			return o;
		});
		s.register("team.updateTeam", r -> {
			Store.Team t = team(r);
			String name = r.get("name");
			if (name == null || name.trim().isEmpty()) return AccountApi.flag(1, "请输入班级名称");
			t.name = name.trim();
			return AccountApi.flag(0, "修改成功");
		});
		s.register("team.changeStatus", r -> {
			Store.Team t = team(r);
			int status = r.getInt("status", t.status);
			if (status == -1) deleteTeam(t);
			else t.status = status;
			return AccountApi.flag(0, "操作成功");
		});
		s.register("team.getTeamDetail", r -> {
			Store.Team t = team(r);
			JSONObject o = new JSONObject(true);
			o.put("type", t.type);
			o.put("checkStatus", todayCheck(t) == null ? 0 : 1);
			JSONArray ms = new JSONArray();
			for (Store.Member m : membersOf(t.id)) ms.add(member(m, t));
			o.put("memberList", ms);
			return o;
		});
		s.register("team.addMember", r -> {
			Store.Team t = team(r);
			String phone = r.get("phoneNumber");
			if (byPhone(t, phone) != null) return AccountApi.flag(1, "该学员已在班中");
			Store.Member m = newMember(t, r.get("memberName"), phone);
			JSONObject o = AccountApi.flag(0, "添加成功");
			o.put("id", m.id);
			return o;
		});
		s.register("team.addMembers", r -> {
			Store.Team t = team(r);
			JSONArray ids = new JSONArray();
			JSONObject in = r.get("members") == null ? null : JSON.parseObject(r.get("members"));
			JSONArray items = in == null ? null : in.getJSONArray("memberList");
			if (items == null) return AccountApi.flag(1, "没有要添加的学员");
			for (int i = 0; i < items.size(); i++) {
				JSONObject it = items.getJSONObject(i);
				Store.Member m = byPhone(t, it.getString("phoneNumber"));
				if (m == null) m = newMember(t, it.getString("memberName"), it.getString("phoneNumber"));
				ids.add(m.id);
			}
			JSONObject o = AccountApi.flag(0, "添加成功");
			o.put("idlist", ids);
			return o;
		});
		s.register("team.deleteMember", r -> {
			Store.Member m = member(r, team(r));
			st.members.remove(m.id);
			return AccountApi.flag(0, "删除成功");
		});
		s.register("team.updateMember", r -> {
			Store.Team t = team(r);
			Store.Member m = member(r, t);
			String phone = r.get("phoneNumber");
			Store.Member other = byPhone(t, phone);
			if (other != null && other != m) return AccountApi.flag(1, "该手机号已在班中");
			if (r.get("memberName") != null) m.name = r.get("memberName");
			if (phone != null) m.phone = phone;
			return AccountApi.flag(0, "更新成功");
		});
		s.register("team.updateMemberAvatar", r -> {
			Store.Member m = member(r, team(r));
			String key = "avatar_m" + m.id + "_" + st.nextId() + "." + AccountApi.ext(r.get("fileExtName"));
			m.avatarUrl = s.fileUrl(key);
			JSONObject o = AccountApi.flag(0, "");
			o.put("memberId", m.id);
			o.put("key", key);
			o.put("uptoken", s.issueUploadToken());
			return o;
		});
		s.register("member.getMemberDetail", r -> {
			Store.Coach c = r.coach();
			Store.Member m = st.members.get(r.getInt("memberId", 0));
			if (m == null || own(c, m.teamId) == null) {
				m = null;
				Store.Team t = own(c, r.getInt("teamId", 0));
				if (t != null) m = byPhone(t, r.get("phoneNumber"));
			}
			if (m == null) throw new ApiError(2, "学员不存在");
			Store.Team t = st.teams.get(m.teamId);
			JSONObject o = new JSONObject(true);
			o.put("memberId", m.id);
			o.put("checkNum", checkNum(m));
			o.put("lessonNum", lessonNum(m, t));
			o.put("name", m.name);
			o.put("phoneNumber", m.phone);
			o.put("avatarUrl", m.avatarUrl);
			JSONArray hist = new JSONArray();
			int n = 0;
			for (Store.Check k : checksOf(t.id)) {
				if (!Integer.valueOf(1).equals(k.memberStatus.get(m.id))) continue;
				JSONObject e = new JSONObject(true);
				e.put("address", k.address);
				e.put("createTime", k.time);
				e.put("doNum", ++n);
				e.put("teamId", t.id);
				e.put("name", t.name);
				e.put("type", t.type);
				e.put("status", t.status);
				hist.add(0, e);
			}
			o.put("lessonHistoryList", hist);
			return o;
		});
		s.register("team.getTeamCheck", r -> {
			Store.Team t = team(r);
			Store.Check k = todayCheck(t);
			JSONObject o = new JSONObject(true);
			o.put("teamCheckId", k == null ? 0 : k.id);
			o.put("memberResponse", checkMembers(t, k));
			return o;
		});
		s.register("team.checkMember", r -> {
			Store.Coach c = r.coach();
			Store.Team t = team(r);
			int id = r.getInt("teamCheckId", 0);
			Store.Check k;
			if (id == 0) {
				k = new Store.Check();
				k.id = st.nextId();
				k.teamId = t.id;
				k.time = Store.now();
				st.checks.put(k.id, k);
			} else {
				k = st.checks.get(id);
				if (k == null || k.teamId != t.id) return AccountApi.flag(1, "点名记录不存在");
				k.memberStatus.clear();
			}
			k.latitude = r.get("latitude");
			k.longitude = r.get("longitude");
			mark(k, t, ids(r.get("attendMemberId")), 1);
			mark(k, t, ids(r.get("absentMemberId")), 0);
			c.smsSwitch = r.getInt("smsSwitch", c.smsSwitch);
			if (c.smsSwitch == 1)
				for (Store.Member m : membersOf(t.id))
					if (Integer.valueOf(1).equals(k.memberStatus.get(m.id)))
						outbox.add(new String[] { m.phone, m.name + "，您已在“" + t.name + "”签到（" + k.time + "）" });
					else if (Integer.valueOf(0).equals(k.memberStatus.get(m.id)))
						outbox.add(new String[] { m.phone, m.name + "，您在“" + t.name + "”的点名中未到（" + k.time + "）" });
			JSONObject o = AccountApi.flag(0, "点名成功");
			o.put("id", k.id);
			return o;
		});
		s.register("team.getTeamCheckHistory", r -> {
			Store.Team t = team(r);
			List<Object> all = new ArrayList<Object>();
			for (Store.Check k : checksOf(t.id)) {
				int attend = 0, absent = 0;
				for (int v : k.memberStatus.values())
					if (v == 1) attend++;
					else absent++;
				JSONObject e = new JSONObject(true);
				e.put("address", k.address);
				e.put("createTime", k.time);
				e.put("appCheckId", k.appCheckId);
				e.put("teamCheckId", k.id);
				e.put("attendNum", attend);
				e.put("absentNum", absent);
				all.add(0, e);
			}
			return page(all, r.getInt("pageNumber", 1), r.getInt("pageSize", 1000));
		});
		s.register("team.getTeamCheckDetail", r -> {
			Store.Coach c = r.coach();
			Store.Check k = st.checks.get(r.getInt("teamCheckId", 0));
			Store.Team t = k == null ? null : own(c, k.teamId);
			if (t == null) throw new ApiError(2, "点名记录不存在");
			JSONObject o = new JSONObject(true);
			o.put("type", t.type);
			o.put("checkStatus", 1);
			o.put("memberList", checkMembers(t, k));
			return o;
		});
		s.register("student.getMember", r -> {
			Store.Team t = team(r);
			int total = checksOf(t.id).size();
			JSONArray a = new JSONArray();
			for (Store.Member m : membersOf(t.id)) {
				JSONObject e = member(m, t);
				e.put("totalNum", total);
				e.put("attendNum", checkNum(m));
				a.add(e);
			}
			return a;
		});
		s.register("team.enterTeamSms", r -> smsDetail(r.coach(), team(r)));
		s.register("team.sendTeamSms", r -> {
			Store.Coach c = r.coach();
			Store.Team t = team(r);
			String content = r.get("content");
			if (smsStatus(c, t) != 1) return AccountApi.flag(1, "短信功能已失效");
			if (content == null || content.trim().isEmpty()) return AccountApi.flag(1, "请输入短信内容");
			List<Store.Member> ms = membersOf(t.id);
			for (Store.Member m : ms) outbox.add(new String[] { m.phone, content });
			JSONObject e = new JSONObject(true);
			e.put("id", st.nextId());
			e.put("content", content);
			e.put("createTime", Store.now());
			e.put("msg", "已发送给" + ms.size() + "名学员");
			smsOf(t.id).add(e);
			return smsDetail(c, t);
		});
		s.register("team.getTeamSms", r -> {
			Store.Team t = team(r);
			return page(newestFirst(smsOf(t.id)), r.getInt("pageNumber", 1), r.getInt("pageSize", 30));
		});
	}

	// ---- 离线同步（team.getList 的 teams / members / checks 参数）----

	private void sync(Store.Coach c, Req r, JSONObject out) {
		JSONArray teamsOut = new JSONArray(), membersOut = new JSONArray(), checksOut = new JSONArray();
		for (JSONObject d : items(r.get("teams"), "teamDataList")) {
			int op = d.getIntValue("operationType");
			Store.Team t = resolveTeam(c, d);
			if (op == 1 && t == null) {
				t = newTeam(c, d.getString("teamName"), d.getIntValue("appTeamId"));
			} else if (t == null) {
				continue;
			} else if (op == 2) {
				if (d.getString("teamName") != null) t.name = d.getString("teamName");
			} else if (op == 3) {
				deleteTeam(t);
			} else if (op == 4) {
				t.status = 1;
			}
			JSONObject e = new JSONObject(true);
			e.put("teamId", t.id);
			e.put("teamName", t.name);
			e.put("operationType", op);
			e.put("appTeamId", d.getIntValue("appTeamId"));
			e.put("operationTime", d.getString("operationTime"));
			teamsOut.add(e);
		}
		for (JSONObject d : items(r.get("members"), "memberDataList")) {
			int op = d.getIntValue("operationType");
			Store.Team t = resolveTeam(c, d);
			if (t == null) continue;
			Store.Member m = resolveMember(t, d.getIntValue("memberId"), d.getIntValue("appMemberId"));
			if (op == 1 && m == null) {
				m = newMember(t, d.getString("memberName"), d.getString("phoneNumber"));
				m.appMemberId = d.getIntValue("appMemberId");
			} else if (m == null) {
				continue;
			} else if (op == 2) {
				if (d.getString("memberName") != null) m.name = d.getString("memberName");
				if (d.getString("phoneNumber") != null) m.phone = d.getString("phoneNumber");
			} else if (op == 3) {
				s.store.members.remove(m.id);
			}
			JSONObject e = new JSONObject(true);
			e.put("memberId", m.id);
			e.put("memberName", m.name);
			e.put("phoneNumber", m.phone);
			e.put("operationTime", d.getString("operationTime"));
			e.put("operationType", op);
			e.put("appMemberId", d.getIntValue("appMemberId"));
			e.put("teamId", t.id);
			e.put("appTeamId", d.getIntValue("appTeamId"));
			membersOut.add(e);
		}
		for (JSONObject d : items(r.get("checks"), "checkDataList")) {
			int op = d.getIntValue("operationType");
			Store.Team t = resolveTeam(c, d);
			if (t == null) continue;
			Store.Check k = null;
			for (Store.Check x : checksOf(t.id))
				if ((d.getIntValue("teamCheckId") > 0 && x.id == d.getIntValue("teamCheckId"))
						|| (d.getIntValue("appCheckId") != 0 && x.appCheckId == d.getIntValue("appCheckId"))) k = x;
			if (op == 3) {
				if (k != null) s.store.checks.remove(k.id);
				continue;
			}
			if (k == null) {
				if (op == 2) continue;
				k = new Store.Check();
				k.id = s.store.nextId();
				k.teamId = t.id;
				k.appCheckId = d.getIntValue("appCheckId");
				k.time = d.getString("operationTime") == null ? Store.now() : d.getString("operationTime");
				s.store.checks.put(k.id, k);
			}
			k.latitude = d.getString("latitude");
			k.longitude = d.getString("longitude");
			Set<Integer> present = new HashSet<Integer>(ids(d.getString("attendMemberId")));
			for (int app : ids(d.getString("attendAppMemberId"))) {
				Store.Member m = resolveMember(t, 0, app);
				if (m != null) present.add(m.id);
			}
			k.memberStatus.clear();
			for (Store.Member m : membersOf(t.id)) k.memberStatus.put(m.id, present.contains(m.id) ? 1 : 0);
			JSONObject e = new JSONObject(true);
			e.put("teamId", t.id);
			e.put("teamCheckId", k.id);
			e.put("operationType", op);
			e.put("operationTime", d.getString("operationTime"));
			e.put("appTeamId", d.getIntValue("appTeamId"));
			e.put("appCheckId", k.appCheckId);
			checksOut.add(e);
		}
		out.put("teams", Collections.singletonMap("teamDataList", teamsOut));
		out.put("members", Collections.singletonMap("memberDataList", membersOut));
		out.put("checks", Collections.singletonMap("checkDataList", checksOut));
	}

	private static List<JSONObject> items(String json, String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (json == null || json.trim().isEmpty()) return l;
		JSONArray a = JSON.parseObject(json).getJSONArray(key);
		if (a != null)
			for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private Store.Team resolveTeam(Store.Coach c, JSONObject d) {
		Store.Team t = own(c, d.getIntValue("teamId"));
		if (t != null || d.getIntValue("appTeamId") == 0) return t;
		for (Store.Team x : teamsOf(c))
			if (x.appTeamId == d.getIntValue("appTeamId")) return x;
		return null;
	}

	private Store.Member resolveMember(Store.Team t, int memberId, int appMemberId) {
		for (Store.Member m : membersOf(t.id))
			if ((memberId > 0 && m.id == memberId) || (appMemberId != 0 && m.appMemberId == appMemberId)) return m;
		return null;
	}

	// ---- 共用 ----

	static List<Object> page(List<Object> all, int pageNumber, int pageSize) {
		int from = Math.max(0, (pageNumber - 1) * pageSize);
		if (pageSize <= 0 || from >= all.size()) return new JSONArray();
		return new JSONArray(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + pageSize))));
	}

	private Store.Team own(Store.Coach c, int teamId) {
		Store.Team t = s.store.teams.get(teamId);
		return t != null && t.coachId == c.id ? t : null;
	}

	private Store.Team team(Req r) throws ApiError {
		Store.Team t = own(r.coach(), r.getInt("teamId", 0));
		if (t == null) throw new ApiError(2, "班级不存在");
		return t;
	}

	private Store.Member member(Req r, Store.Team t) throws ApiError {
		Store.Member m = s.store.members.get(r.getInt("memberId", 0));
		if (m == null || m.teamId != t.id) throw new ApiError(2, "学员不存在");
		return m;
	}

	/** coach.getCoachAlert 里班级方面的数：学员数、点名(授课)数、最新的班级 id、在各机构班的授课数 */
	void fillCoachAlert(Store.Coach c, JSONObject out) {
		int members = 0, checks = 0, optId = 0;
		String month = Store.now().substring(0, 7);
		Map<String, int[]> byOrg = new LinkedHashMap<String, int[]>(); // 机构名 -> {本月, 共计}
		for (OrgApi.Org o : s.api(OrgApi.class).orgs.values())
			if (Integer.valueOf(1).equals(o.members.get(c.id))) byOrg.put(o.name, new int[2]);
		for (Store.Team t : teamsOf(c)) {
			members += membersOf(t.id).size();
			optId = Math.max(optId, t.id);
			int[] n = t.type == 1 ? byOrg.get(t.organName) : null;
			for (Store.Check k : checksOf(t.id)) {
				checks++;
				if (n == null) continue;
				n[1]++;
				if (k.time != null && k.time.startsWith(month)) n[0]++;
			}
		}
		JSONArray orgs = new JSONArray();
		for (Map.Entry<String, int[]> e : byOrg.entrySet()) {
			JSONObject x = new JSONObject(true);
			x.put("orgName", e.getKey());
			x.put("monthCheckNum", e.getValue()[0]);
			x.put("checkNum", e.getValue()[1]);
			orgs.add(x);
		}
		out.put("memberNum", members);
		out.put("checkNum", checks);
		out.put("optId", optId);
		out.put("organizationCheckInfoList", orgs);
	}

	private List<Store.Team> teamsOf(Store.Coach c) {
		List<Store.Team> l = new ArrayList<Store.Team>();
		synchronized (s.store.teams) {
			for (Store.Team t : s.store.teams.values())
				if (t.coachId == c.id) l.add(0, t);
		}
		return l;
	}

	public List<Store.Member> membersOf(int teamId) {
		List<Store.Member> l = new ArrayList<Store.Member>();
		synchronized (s.store.members) {
			for (Store.Member m : s.store.members.values())
				if (m.teamId == teamId) l.add(m);
		}
		return l;
	}

	/** 班级的点名记录，旧的在前 */
	public List<Store.Check> checksOf(int teamId) {
		List<Store.Check> l = new ArrayList<Store.Check>();
		synchronized (s.store.checks) {
			for (Store.Check k : s.store.checks.values())
				if (k.teamId == teamId) l.add(k);
		}
		return l;
	}

	/** 今天的点名（最近一次），没有则 null */
	private Store.Check todayCheck(Store.Team t) {
		String today = Store.now().substring(0, 10);
		Store.Check last = null;
		for (Store.Check k : checksOf(t.id))
			if (k.time != null && k.time.startsWith(today)) last = k;
		return last;
	}

	private Store.Member byPhone(Store.Team t, String phone) {
		if (phone == null) return null;
		for (Store.Member m : membersOf(t.id))
			if (phone.equals(m.phone)) return m;
		return null;
	}

	private Store.Team newTeam(Store.Coach c, String name, int appTeamId) {
		Store.Team t = new Store.Team();
		t.id = s.store.nextId();
		t.coachId = c.id;
		t.name = name;
		t.createTime = Store.now();
		t.appTeamId = appTeamId;
		s.store.teams.put(t.id, t);
		return t;
	}

	private void deleteTeam(Store.Team t) {
		s.store.teams.remove(t.id);
		for (Store.Member m : membersOf(t.id)) s.store.members.remove(m.id);
		for (Store.Check k : checksOf(t.id)) s.store.checks.remove(k.id);
		sms.remove(t.id);
	}

	private Store.Member newMember(Store.Team t, String name, String phone) {
		Store.Member m = new Store.Member();
		m.id = s.store.nextId();
		m.teamId = t.id;
		m.name = name;
		m.phone = phone;
		m.avatarUrl = "";
		m.createTime = Store.now();
		s.store.members.put(m.id, m);
		return m;
	}

	public int checkNum(Store.Member m) {
		int n = 0;
		for (Store.Check k : checksOf(m.teamId))
			if (Integer.valueOf(1).equals(k.memberStatus.get(m.id))) n++;
		return n;
	}

	/** 机构班显示剩余课时（总课时 - 已上），自己的班为记录值 */
	private int lessonNum(Store.Member m, Store.Team t) {
		return t.type == 1 ? Math.max(0, m.lessonNum - checkNum(m)) : m.lessonNum;
	}

	public JSONObject course(Store.Team t) {
		JSONObject e = new JSONObject(true);
		e.put("appTeamId", t.appTeamId);
		e.put("teamId", t.id);
		e.put("name", t.name);
		e.put("status", t.status);
		e.put("memberNum", membersOf(t.id).size());
		e.put("organName", t.organName);
		e.put("operationType", 0);
		e.put("operationTime", t.createTime);
		e.put("type", t.type);
		return e;
	}

	public JSONObject member(Store.Member m, Store.Team t) {
		JSONObject e = new JSONObject(true);
		e.put("memberId", m.id);
		e.put("appMemberId", m.appMemberId);
		e.put("phoneNumber", m.phone);
		e.put("memberName", m.name);
		e.put("avatarUrl", m.avatarUrl);
		e.put("lessonNum", lessonNum(m, t));
		e.put("checkNum", checkNum(m));
		e.put("teamId", t.id);
		e.put("appTeamId", t.appTeamId);
		e.put("status", m.status);
		return e;
	}

	/** 班级学员及其在这次点名中的状态（1 到，0 缺，2 未点） */
	private JSONArray checkMembers(Store.Team t, Store.Check k) {
		JSONArray a = new JSONArray();
		for (Store.Member m : membersOf(t.id)) {
			JSONObject e = member(m, t);
			Integer v = k == null ? Integer.valueOf(0) : k.memberStatus.get(m.id); // 今天还没点名：都是未到
			e.put("status", v == null ? 2 : v); // 点名后加入的：未点
			a.add(e);
		}
		return a;
	}

	private static List<Integer> ids(String list) {
		List<Integer> l = new ArrayList<Integer>();
		if (list == null) return l;
		for (String p : list.split(","))
			if (!p.trim().isEmpty()) l.add(Integer.parseInt(p.trim()));
		return l;
	}

	private void mark(Store.Check k, Store.Team t, List<Integer> ids, int status) {
		for (int id : ids) {
			Store.Member m = s.store.members.get(id);
			if (m != null && m.teamId == t.id) k.memberStatus.put(id, status);
		}
	}

	private List<JSONObject> smsOf(int teamId) {
		List<JSONObject> l = sms.get(teamId);
		if (l == null) sms.put(teamId, l = new ArrayList<JSONObject>());
		return l;
	}

	private static List<Object> newestFirst(List<JSONObject> l) {
		List<Object> r = new ArrayList<Object>(l);
		Collections.reverse(r);
		return r;
	}

	private int smsStatus(Store.Coach c, Store.Team t) {
		return t.smsStatus == 1 && c.teamSmsSwitch == 1 && t.status == 0 ? 1 : 0;
	}

	private JSONObject smsDetail(Store.Coach c, Store.Team t) {
		String org = s.api(OrgApi.class).orgNameOf(c.id);
		JSONObject o = new JSONObject(true);
		o.put("orgName", org == null ? "私教" : org);
		o.put("name", c.name);
		o.put("phoneNumber", c.phone);
		int n = membersOf(t.id).size();
		o.put("status", smsStatus(c, t));
		o.put("alert", smsStatus(c, t) == 1 ? "短信将发送给本班" + n + "名学员" : "本班短信功能已失效");
		o.put("smsList", page(newestFirst(smsOf(t.id)), 1, 30));
		return o;
	}
}
