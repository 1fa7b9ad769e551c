// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：斯巴达日记 (diaryPro.*)：
// 训练过程（照片/视频）、特别点评的学员、上传 key、发布与分享；网页 spartaUrl 由 DiaryApi 的 /page/diary/ 提供。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProDiaryApi {
	static class Process {
		int id, order, type, duration; // type 0 照片, 1 视频
		String title, comment, videoKey, thumbKey, videoTitle, waterMarkImageUrl;
		List<String> imageKeys = new ArrayList<String>();
	}

	static class ProDiary extends DiaryApi.Entry {
		int teamId, teamCheckId, bestMemberId, progressMemberId;
		String comment = "", address, sportName, diaryTime, longitude, latitude;
		List<Process> processes = new ArrayList<Process>();
		List<Object[]> special = new ArrayList<Object[]>(); // {memberId, 点评}

		String text() {
			return comment == null ? "" : comment;
		}

		String thumb(BackendServer s) {
			for (Process p : sorted()) {
				if (p.thumbKey != null) return s.fileUrl(p.thumbKey);
				if (!p.imageKeys.isEmpty()) return s.fileUrl(p.imageKeys.get(0));
			}
			return null;
		}

		String title(BackendServer s) {
			Store.Team t = s.store.teams.get(teamId);
			return (t == null ? "" : t.name) + (sportName == null ? "" : sportName) + "训练日记";
		}

		int videoCnt() {
			int n = 0;
			for (Process p : processes) if (p.videoKey != null) n++;
			return n;
		}

		List<String> memberNames(BackendServer s) {
			List<String> names = new ArrayList<String>();
			for (Object[] m : special) {
				Store.Member mb = s.store.members.get((Integer) m[0]);
				if (mb != null) names.add(mb.name);
			}
			return names;
		}

		/** 按步骤号从小到大。 */
		List<Process> sorted() {
			List<Process> l = new ArrayList<Process>(processes);
			l.sort(Comparator.comparingInt((Process p) -> p.order));
			return l;
		}

		String body(BackendServer s) {
			StringBuilder b = new StringBuilder("<p>").append(DiaryApi.esc(sportName)).append(" ").append(DiaryApi.esc(diaryTime))
					.append(" ").append(DiaryApi.esc(address)).append("</p><p>").append(DiaryApi.esc(comment)).append("</p>");
			for (Process p : sorted()) {
				b.append("<h4>").append(p.order).append(". ").append(DiaryApi.esc(p.title)).append("</h4><p>").append(DiaryApi.esc(p.comment)).append("</p>");
				for (String k : p.imageKeys) b.append("<img src=\"").append(s.fileUrl(k)).append("\" width=\"100%\">");
				if (p.videoKey != null) b.append(DiaryApi.video(s, p.videoKey, p.thumbKey, p.videoTitle));
			}
			for (Object[] m : special) {
				Store.Member mb = s.store.members.get((Integer) m[0]);
				b.append("<p><b>").append(DiaryApi.esc(mb == null ? "" : mb.name)).append("</b>：").append(DiaryApi.esc((String) m[1])).append("</p>");
			}
			return b.toString();
		}

		List<String> keys() {
			List<String> k = new ArrayList<String>();
			for (Process p : processes) {
				k.addAll(p.imageKeys);
				DiaryApi.addKeys(k, p.videoKey, p.thumbKey);
			}
			return k;
		}
	}

	private final BackendServer s;

	public ProDiaryApi(BackendServer s) {
		this.s = s;
		s.register("diaryPro.create", r -> save(r, r.coach(), null));
		s.register("diaryPro.update", r -> save(r, r.coach(), d().own(r.coach(), r.getInt("diaryProId", 0), ProDiary.class)));
		s.register("diaryPro.detail", r -> {
			ProDiary p = d().own(r.coach(), r.getInt("diaryProId", 0), ProDiary.class);
			p.seenReviews = p.reviews.size();
			p.seenLikes = p.likeNum;
			return detail(p);
		});
		s.register("diaryPro.recommendDetail", r -> detail(d().visible(r.coachOrNull(), r.getInt("diaryProId", 0), ProDiary.class)));
		s.register("diaryPro.changeToDone", r -> {
			ProDiary p = d().own(r.coach(), r.getInt("diaryProId", 0), ProDiary.class);
			int t = r.getInt("saveType", 0);
			if (t != 0 && t != 1) throw new ApiError(1, "保存类型不对");
			p.saveType = t;
			return d().shareContent(p);
		});
		s.register("diaryPro.deleteDiary", r -> {
			d().remove(d().own(r.coach(), r.getInt("diaryProId", 0), ProDiary.class));
			return DiaryApi.flag(0, "success");
		});
		s.register("diaryPro.saveShareDiary", r -> d().share(r));
	}

	private DiaryApi d() {
		return s.api(DiaryApi.class);
	}

	private Object save(Req r, Store.Coach c, ProDiary p) {
		if (p == null) {
			p = new ProDiary();
			p.id = s.store.nextId();
			p.coachId = c.id;
			d().entries.put(p.id, p);
		}
		p.saveType = r.getInt("saveType", 2);
		p.teamId = r.getInt("teamId", p.teamId);
		p.comment = r.get("comment") == null ? "" : r.get("comment");
		p.address = r.get("address");
		p.sportName = r.get("sportName");
		p.longitude = r.get("longitude");
		p.latitude = r.get("latitude");
		p.bestMemberId = r.getInt("bestMemberId", 0);
		p.progressMemberId = r.getInt("progressMemberId", 0);
		p.teamCheckId = r.getInt("teamCheckId", 0);
		p.diaryTime = r.get("diaryTime");
		p.special.clear();
		if (r.get("commentMemberList") != null) {
			JSONArray a = JSON.parseObject(r.get("commentMemberList")).getJSONArray("commentMemberList");
			for (int i = 0; a != null && i < a.size(); i++)
				p.special.add(new Object[] { a.getJSONObject(i).getIntValue("memberId"), a.getJSONObject(i).getString("comment") });
		}
		// 过程：按请求里的顺序逐个对上，并按同样顺序发上传 key
		JSONArray items = r.get("processList") == null ? new JSONArray() : JSON.parseObject(r.get("processList")).getJSONArray("processList");
		if (items == null) items = new JSONArray();
		List<Process> kept = new ArrayList<Process>();
		JSONArray keys = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			JSONObject it = items.getJSONObject(i);
			Process pr = null;
			for (Process x : p.processes) if (x.id > 0 && x.id == it.getIntValue("processId")) pr = x;
			if (pr == null) {
				pr = new Process();
				pr.id = s.store.nextId();
			}
			kept.add(pr);
			List<String> keyList = new ArrayList<String>();
			fill(p, pr, it, items.size() - i, keyList);
			JSONObject k = new JSONObject(true);
			k.put("keyList", keyList);
			k.put("processId", pr.id);
			keys.add(k);
		}
		for (Process old : p.processes) // 去掉的过程连同文件一起删
			if (!kept.contains(old)) {
				for (String k : old.imageKeys) s.store.files.remove(k);
				if (old.videoKey != null) s.store.files.remove(old.videoKey);
				if (old.thumbKey != null) s.store.files.remove(old.thumbKey);
			}
		p.processes = kept;
		JSONObject o = new JSONObject(true);
		o.put("keys", keys);
		o.put("diaryProId", p.id);
		o.put("flag", 0);
		o.put("spartaUrl", d().pageUrl(p));
		o.put("uptoken", s.issueUploadToken());
		return o;
	}

	private void fill(ProDiary p, Process pr, JSONObject it, int defOrder, List<String> keyList) {
		pr.order = it.getIntValue("processOrder") > 0 ? it.getIntValue("processOrder") : defOrder;
		pr.type = it.getIntValue("processType") == 1 ? 1 : 0;
		pr.title = it.getString("processTitle");
		pr.comment = it.getString("processComment");
		String ext = it.getString("imageExtFileName");
		if (pr.type == 1) {
			pr.duration = it.getIntValue("duration");
			pr.videoTitle = it.getString("videoTitle");
			pr.waterMarkImageUrl = it.getString("waterMarkImageUrl");
			String vf = it.getString("videoFileName");
			if (vf == null || !vf.equals(pr.videoKey)) { // 新视频或换了视频
				for (String k : pr.imageKeys) s.store.files.remove(k);
				pr.imageKeys.clear();
				if (pr.thumbKey != null) s.store.files.remove(pr.thumbKey);
				pr.thumbKey = null;
				if (vf != null && !vf.isEmpty()) pr.videoKey = vf;
				else {
					String vext = it.getString("videoExtFileName");
					keyList.add(pr.videoKey = d().newKey(p.id, vext == null || vext.isEmpty() || vext.contains("jpg") ? "mp4" : vext));
				}
				if (ext != null && !ext.isEmpty()) keyList.add(pr.thumbKey = d().newKey(p.id, "jpg")); // 应用凭 ".jpg" 认出缩略图
			}
		} else {
			pr.videoKey = pr.thumbKey = null;
			String del = it.getString("deleteFileNames");
			if (del != null)
				for (String url : del.split(","))
					for (String k : new ArrayList<String>(pr.imageKeys))
						if (url.trim().equals(s.fileUrl(k)) || url.trim().endsWith("/" + k)) {
							pr.imageKeys.remove(k);
							s.store.files.remove(k);
						}
			if (ext != null)
				for (String e : ext.split(","))
					if (!e.trim().isEmpty()) {
						String k = d().newKey(p.id, e.trim());
						pr.imageKeys.add(k);
						keyList.add(k);
					}
		}
	}

	private Object detail(ProDiary p) {
		JSONObject o = new JSONObject(true);
		o.put("diaryProId", p.id);
		o.put("sportName", p.sportName);
		o.put("address", p.address);
		o.put("comment", p.comment);
		o.put("bestMember", member(p.bestMemberId));
		o.put("progressMember", member(p.progressMemberId));
		JSONArray list = new JSONArray();
		for (Process pr : p.sorted()) {
			JSONObject x = new JSONObject(true);
			x.put("id", pr.id);
			x.put("title", pr.title);
			x.put("content", pr.comment);
			JSONArray imgs = new JSONArray();
			for (String k : pr.imageKeys) imgs.add(s.fileUrl(k));
			x.put("imageList", imgs);
			if (pr.videoKey != null) x.put("videoUrl", s.fileUrl(pr.videoKey));
			if (pr.thumbKey != null) x.put("videoImageUrl", s.fileUrl(pr.thumbKey));
			x.put("type", pr.type);
			list.add(x);
		}
		o.put("processList", list);
		Store.Team t = s.store.teams.get(p.teamId);
		if (t != null) {
			int n = 0;
			for (Store.Member m : s.store.members.values()) if (m.teamId == t.id) n++;
			JSONObject x = new JSONObject(true);
			x.put("teamId", t.id);
			x.put("name", t.name);
			x.put("status", t.status);
			x.put("memberNum", n);
			x.put("organName", t.organName);
			x.put("type", t.type);
			o.put("team", x);
		}
		if (p.teamCheckId > 0) {
			Store.Check ck = s.store.checks.get(p.teamCheckId);
			JSONObject x = new JSONObject(true);
			x.put("id", p.teamCheckId);
			x.put("name", t == null ? null : t.name);
			x.put("organName", t == null ? null : t.organName);
			x.put("createTime", p.diaryTime != null ? p.diaryTime : ck == null ? null : ck.time);
			o.put("teamCheck", x);
		}
		o.put("shareContent", d().shareContent(p));
		JSONArray sp = new JSONArray();
		for (Object[] m : p.special) {
			Store.Member mb = s.store.members.get((Integer) m[0]);
			JSONObject x = new JSONObject(true);
			x.put("memberId", m[0]);
			x.put("memberName", mb == null ? null : mb.name);
			x.put("content", m[1]);
			x.put("avatarUrl", mb == null ? null : mb.avatarUrl);
			sp.add(x);
		}
		o.put("specialMemberList", sp);
		return o;
	}

	private JSONObject member(int id) {
		Store.Member m = s.store.members.get(id);
		if (m == null) return null;
		JSONObject x = new JSONObject(true);
		x.put("memberId", m.id);
		x.put("memberName", m.name);
		x.put("phoneNumber", m.phone);
		x.put("avatarUrl", m.avatarUrl);
		x.put("teamId", m.teamId);
		return x;
	}
}
