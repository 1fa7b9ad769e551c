// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：机构、入会申请与机构动态 (organization.*)。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgApi {
	public static class Org {
		public int id, ownerId;
		public String name, description, logoImage = "", createTime;
		/** 教练 id -> 0 申请中, 1 已加入（按加入顺序） */
		public final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();
	}

	/** 机构动态：发给 toCoachId 的一条记录；type 0 无操作, 1 待处理, 2 已同意, 3 已拒绝 */
	public static class History {
		public int id, orgId, toCoachId, fromCoachId, type;
		public String content, createTime;
	}

	private final BackendServer s;
	public final Map<Integer, Org> orgs = new LinkedHashMap<Integer, Org>();
	public final List<History> history = new ArrayList<History>();
	private final Set<Integer> unread = new HashSet<Integer>();

	public OrgApi(final BackendServer s) {
		this.s = s;
		s.register("organization.list", r -> {
			Store.Coach c = r.coach();
			List<Object> all = new ArrayList<Object>();
			for (Org o : orgs.values())
				if (!o.members.containsKey(c.id)) all.add(entity(o, 0));
			JSONObject o = new JSONObject(true);
			o.put("organizationList", TeamApi.page(all, r.getInt("pageNumber", 1), r.getInt("pageSize", 1000)));
			return o;
		});
		s.register("organization.applyNewOrganization", r -> {
			Store.Coach c = r.coach();
			String d = r.get("description");
			if (d == null || d.trim().isEmpty()) return AccountApi.flag(1, "请填写机构介绍");
			Org o = new Org();
			o.id = s.store.nextId();
			o.ownerId = c.id;
			o.description = d.trim();
			o.name = o.description.split("\n")[0];
			o.createTime = Store.now();
			o.members.put(c.id, 1);
			orgs.put(o.id, o);
			add(o, c.id, 0, 0, "机构“" + o.name + "”创建成功");
			return AccountApi.flag(0, "申请成功");
		});
		s.register("organization.applyJoinOrganization", r -> {
			Store.Coach c = r.coach();
			Org o = orgs.get(r.getInt("organizationId", 0));
			if (o == null) return AccountApi.flag(1, "机构不存在");
			if (o.members.containsKey(c.id)) return AccountApi.flag(1, "已申请或已加入该机构");
			o.members.put(c.id, 0);
			add(o, o.ownerId, c.id, 1, who(c) + "申请加入“" + o.name + "”");
			add(o, c.id, 0, 0, "已申请加入“" + o.name + "”，等待审核");
			return AccountApi.flag(0, "申请已提交");
		});
		s.register("organization.cancleRequest", r -> {
			Store.Coach c = r.coach();
			Org o = orgs.get(r.getInt("organizationId", 0));
			if (o == null || !Integer.valueOf(0).equals(o.members.get(c.id))) return AccountApi.flag(1, "没有待审核的申请");
			o.members.remove(c.id);
			History h = pending(o, c.id);
			if (h != null) {
				h.type = 0;
				h.content = who(c) + "已取消加入“" + o.name + "”的申请";
			}
			return AccountApi.flag(0, "已取消申请");
		});
		s.register("organization.quitOrganization", r -> {
			Store.Coach c = r.coach();
			Org o = orgs.get(r.getInt("organizationId", 0));
			if (o == null || !Integer.valueOf(1).equals(o.members.get(c.id))) return AccountApi.flag(1, "未加入该机构");
			if (o.ownerId == c.id) return AccountApi.flag(1, "创建者不能退出机构");
			o.members.remove(c.id);
			add(o, o.ownerId, c.id, 0, who(c) + "退出了“" + o.name + "”");
			return AccountApi.flag(0, "已退出");
		});
		s.register("organization.updateRequestStatus", r -> {
			Store.Coach c = r.coach();
			Org o = orgs.get(r.getInt("organizationId", 0));
			if (o == null || o.ownerId != c.id) return AccountApi.flag(1, "没有待处理的申请");
			History h = null;
			for (History x : history)
				if (x.orgId == o.id && x.toCoachId == c.id && x.type == 1) {
					h = x;
					break;
				}
			if (h == null) return AccountApi.flag(1, "没有待处理的申请");
			boolean agree = r.getInt("status", -1) == 0;
			h.type = agree ? 2 : 3;
			if (agree) o.members.put(h.fromCoachId, 1);
			else o.members.remove(h.fromCoachId);
			add(o, h.fromCoachId, 0, 0, "“" + o.name + "”" + (agree ? "已同意" : "拒绝了") + "你的加入申请");
			return AccountApi.flag(0, agree ? "已同意" : "已拒绝");
		});
		s.register("organization.organMessageList", r -> {
			Store.Coach c = r.coach();
			unread.remove(c.id);
			// 按最新动态排序的机构分组，每组内新的在前
			Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
			for (int i = history.size() - 1; i >= 0; i--) {
				History h = history.get(i);
				if (h.toCoachId != c.id) continue;
				JSONObject g = groups.get(h.orgId);
				if (g == null) {
					Org o = orgs.get(h.orgId);
					g = new JSONObject(true);
					g.put("organId", h.orgId);
					g.put("name", o.name);
					g.put("logoImage", o.logoImage);
					g.put("orgHistoryList", new JSONArray());
					groups.put(h.orgId, g);
				}
				JSONObject e = new JSONObject(true);
				e.put("content", h.content);
				e.put("createTime", h.createTime);
				e.put("type", h.type);
				g.getJSONArray("orgHistoryList").add(e);
			}
			JSONObject o = new JSONObject(true);
			o.put("orgGroupList", TeamApi.page(new ArrayList<Object>(groups.values()), r.getInt("pageNumber", 1), r.getInt("pageSize", 5)));
			return o;
		});
	}

	public boolean hasUnread(int coachId) {
		return unread.contains(coachId);
	}

	/** 教练已加入的第一个机构名，没有则 null */
	public String orgNameOf(int coachId) {
		for (Org o : orgs.values())
			if (Integer.valueOf(1).equals(o.members.get(coachId))) return o.name;
		return null;
	}

	/** coach.getCoachDetail 里与机构有关的字段 */
	void fillCoachDetail(Store.Coach c, JSONObject out) {
		JSONArray mine = new JSONArray();
		JSONArray logos = new JSONArray();
		for (Org o : orgs.values()) {
			Integer st = o.members.get(c.id);
			if (st == null) continue;
			mine.add(entity(o, st));
			if (st == 1) logos.add(o.logoImage);
		}
		String orgName = orgNameOf(c.id);
		out.put("organName", orgName == null ? "" : orgName);
		out.put("orgName", orgName == null ? "" : orgName);
		out.put("organStatus", orgName == null ? 0 : 1);
		out.put("unreadOrgan", hasUnread(c.id) ? 1 : 0);
		out.put("aboutOrganNum", mine.size());
		out.put("otherOrganNum", orgs.size() - mine.size());
		String latest = "";
		for (History h : history)
			if (h.toCoachId == c.id) latest = h.content;
		out.put("organContent", latest);
		out.put("orgUrlList", logos);
		out.put("myOrgList", mine);
		int created = 0;
		for (Org o : orgs.values())
			if (o.ownerId == c.id) created = 1;
		out.put("createOrgStatus", created);
	}

	private static JSONObject entity(Org o, int status) {
		JSONObject e = new JSONObject(true);
		e.put("id", o.id);
		e.put("organName", o.name);
		e.put("logoImage", o.logoImage);
		e.put("status", status);
		return e;
	}

	private History pending(Org o, int fromCoachId) {
		for (History h : history)
			if (h.orgId == o.id && h.fromCoachId == fromCoachId && h.type == 1) return h;
		return null;
	}

	private void add(Org o, int to, int from, int type, String content) {
		History h = new History();
		h.id = s.store.nextId();
		h.orgId = o.id;
		h.toCoachId = to;
		h.fromCoachId = from;
		h.type = type;
		h.content = content;
		h.createTime = Store.now();
		history.add(h);
		unread.add(to);
	}

	private static String who(Store.Coach c) {
		return (c.name == null || c.name.isEmpty() ? c.phone : c.name) + "教练";
	}
}
