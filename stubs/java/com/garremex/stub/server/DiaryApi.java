// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：普通日记 (diary.*)、日记列表与推荐、
// 评论、分享计数，以及日记的分享网页 (/page/diary/<id>，网页上可点赞、写评论，打开即计阅读)。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiaryApi {
	/** 普通日记与斯巴达日记共有的部分：作者、保存类型、阅读/点赞/评论/分享与推荐。 */
	public static abstract class Entry {
		public int id, coachId, saveType, likeNum, readNum, shareNum, seenLikes, seenReviews;
		public long recommendSeq; // >0: 已进入推荐
		public String createTime = Store.now();
		public final List<String[]> reviews = new ArrayList<String[]>(); // {createTime, content}，按时间先后

		boolean published() {
			return saveType != 2;
		}

		abstract String text();

		abstract String thumb(BackendServer s); // 列表缩略图 URL，没有为 null

		abstract String title(BackendServer s);

		abstract int videoCnt();

		abstract List<String> memberNames(BackendServer s);

		abstract String body(BackendServer s); // 网页正文 (HTML)

		abstract List<String> keys(); // 本日记用到的上传文件
	}

	static class Comment {
		int id, commentType, duration;
		String content = "", imageKey, videoKey, thumbKey, videoTitle, waterMarkImageUrl;
		List<Integer> memberIds = new ArrayList<Integer>();
	}

	static class Diary extends Entry {
		String content = "", longitude, latitude;
		final List<Comment> comments = new ArrayList<Comment>();

		String text() {
			if (content.length() > 0) return content;
			for (Comment c : comments) if (c.content.length() > 0) return c.content;
			return "";
		}

		String thumb(BackendServer s) {
			for (Comment c : comments) {
				if (c.thumbKey != null) return s.fileUrl(c.thumbKey);
				if (c.imageKey != null) return s.fileUrl(c.imageKey);
			}
			return null;
		}

		String title(BackendServer s) {
			String t = text();
			return t.length() > 30 ? t.substring(0, 30) : t;
		}

		int videoCnt() {
			int n = 0;
			for (Comment c : comments) if (c.videoKey != null) n++;
			return n;
		}

		List<String> memberNames(BackendServer s) {
			List<String> names = new ArrayList<String>();
			for (Comment c : comments)
				for (Integer m : c.memberIds) {
					Store.Member mb = s.store.members.get(m);
					if (mb != null && !names.contains(mb.name)) names.add(mb.name);
				}
			return names;
		}

		String body(BackendServer s) {
			StringBuilder b = new StringBuilder();
			for (Comment c : comments) {
				if (c.content.length() > 0) b.append("<p>").append(esc(c.content)).append("</p>");
				if (c.imageKey != null) b.append("<img src=\"").append(s.fileUrl(c.imageKey)).append("\" width=\"100%\">");
				if (c.videoKey != null) b.append(video(s, c.videoKey, c.thumbKey, c.videoTitle));
			}
			return b.toString();
		}

		List<String> keys() {
			List<String> k = new ArrayList<String>();
			for (Comment c : comments) addKeys(k, c.imageKey, c.videoKey, c.thumbKey);
			return k;
		}
	}

	private final BackendServer s;
	/** 全部日记（普通 + 斯巴达），id 取自 store.nextId()，两类不重号。 */
	final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();
	private final Map<Integer, Long> seenRecommend = new HashMap<Integer, Long>(); // coachId -> 看过的推荐序号
	private long recommendCounter;

	public DiaryApi(BackendServer s) {
		this.s = s;
		s.register("diary.create", r -> save(r, r.coach(), null));
		s.register("diary.update", r -> save(r, r.coach(), (Diary) own(r.coach(), r.getInt("diaryId", 0), Diary.class)));
		s.register("diary.getDiaryDetail", r -> detail(own(r.coach(), r.getInt("diaryId", 0), Diary.class), true));
		s.register("diary.getRecommendDiaryDetail", r -> detail(visible(r.coachOrNull(), r.getInt("diaryId", 0), Diary.class), false));
		s.register("diary.deleteDiary", r -> {
			Entry e = own(r.coach(), r.getInt("diaryId", 0), Diary.class);
			remove(e);
			JSONObject o = flag(0, "success");
			o.put("id", e.id);
			return o;
		});
		s.register("diaryPro.list", r -> list(r, r.coach(), false));
		s.register("diaryPro.recommendList", r -> list(r, r.coach(), true));
		s.register("diary.getReviews", r -> reviews(r, own(r.coach(), r.getInt("diaryId", 0), Entry.class)));
		s.register("diary.getRecommendReviews", r -> reviews(r, visible(r.coachOrNull(), r.getInt("diaryId", 0), Entry.class)));
		s.register("diary.saveShareDiary", this::share);
		s.page("/page/diary/", this::page);
	}

	// ---------------------------------------------------------------- 公共部分（斯巴达日记也用）

	static JSONObject flag(int flag, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("flag", flag);
		o.put("msg", msg);
		return o;
	}

	/** 自己的日记；不存在或不是自己的 -> 错误。 */
	<T extends Entry> T own(Store.Coach c, int id, Class<T> type) throws ApiError {
		Entry e = entries.get(id);
		if (!type.isInstance(e) || e.coachId != c.id) throw new ApiError(1, "日记不存在");
		return type.cast(e);
	}

	/** 别人可看的日记：已发布的，或自己的。 */
	<T extends Entry> T visible(Store.Coach c, int id, Class<T> type) throws ApiError {
		Entry e = entries.get(id);
		if (!type.isInstance(e) || !e.published() && (c == null || e.coachId != c.id)) throw new ApiError(1, "日记不存在");
		return type.cast(e);
	}

	void remove(Entry e) {
		entries.remove(e.id);
		for (String k : e.keys()) s.store.files.remove(k);
	}

	String pageUrl(Entry e) {
		return "http://127.0.0.1:" + s.port() + "/page/diary/" + e.id;
	}

	JSONObject shareContent(Entry e) {
		Store.Coach c = s.store.coaches.get(e.coachId);
		String name = c == null || c.name == null || c.name.isEmpty() ? "教练" : c.name;
		String thumb = e.thumb(s);
		JSONObject o = new JSONObject(true);
		o.put("title", name + "的训练日记");
		o.put("titleUrl", pageUrl(e));
		o.put("text", e.title(s));
		o.put("imagePath", thumb != null ? thumb : c == null ? null : c.avatarUrl);
		o.put("url", pageUrl(e) + "?from="); // 应用在后面接渠道名
		o.put("comment", e.text());
		o.put("site", "Checkin");
		o.put("siteUrl", pageUrl(e));
		return o;
	}

	/** 日记详情里的头几条评论 / 翻页，新的在前。 */
	JSONArray reviewPage(Entry e, int page, int size) {
		JSONArray a = new JSONArray();
		int n = e.reviews.size();
		for (int i = n - 1 - (page - 1) * size, k = 0; i >= 0 && k < size; i--, k++) {
			JSONObject o = new JSONObject(true);
			o.put("floor", (i + 1) + "楼");
			o.put("createTime", e.reviews.get(i)[0]);
			o.put("content", e.reviews.get(i)[1]);
			a.add(o);
		}
		return a;
	}

	static void addKeys(List<String> into, String... keys) {
		for (String k : keys) if (k != null) into.add(k);
	}

	static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String video(BackendServer s, String videoKey, String thumbKey, String title) {
		return "<p>" + esc(title) + "</p><video controls width=\"100%\" src=\"" + s.fileUrl(videoKey) + "\""
				+ (thumbKey == null ? "" : " poster=\"" + s.fileUrl(thumbKey) + "\"") + "></video>";
	}

	/** 新上传文件的名字：不含 "/"（应用取 URL 最后一段当文件名传回）。 */
	String newKey(int diaryId, String ext) {
		return "d" + diaryId + "-" + s.store.nextId() + "." + (ext == null || ext.isEmpty() ? "jpg" : ext);
	}

	// ---------------------------------------------------------------- diary.create / diary.update

	private Object save(Req r, Store.Coach c, Diary d) {
		boolean create = d == null;
		if (create) {
			d = new Diary();
			d.id = s.store.nextId();
			d.coachId = c.id;
			d.longitude = r.get("longitude");
			d.latitude = r.get("latitude");
			entries.put(d.id, d);
		}
		if (r.get("content") != null) d.content = r.get("content");
		d.saveType = r.getInt("saveType", d.saveType);
		List<String> keys = new ArrayList<String>();
		String json = r.get("comments");
		JSONObject root = json == null || json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json);
		JSONArray items = root.getJSONArray(create ? "comments" : "updateComments");
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject it = items.getJSONObject(i);
				int cid = it.getIntValue("commentId");
				Comment cm = null;
				for (Comment x : d.comments) if (cid > 0 && x.id == cid) cm = x;
				if (cm != null && it.getIntValue("deleteFlag") == 1) {
					d.comments.remove(cm);
					for (String k : oneKeys(cm)) s.store.files.remove(k);
					continue;
				}
				boolean isNew = cm == null;
				if (isNew) {
					cm = new Comment();
					cm.id = s.store.nextId();
					d.comments.add(cm);
				}
				fill(d, cm, it, isNew, keys);
			}
		}
		// 内容、图片、视频都没有的条目不留
		for (int i = d.comments.size() - 1; i >= 0; i--) {
			Comment cm = d.comments.get(i);
			if (cm.content.isEmpty() && cm.imageKey == null && cm.videoKey == null) d.comments.remove(i);
		}
		JSONObject o = new JSONObject(true);
		o.put("diaryId", d.id);
		o.put("flag", 0);
		if (!keys.isEmpty()) o.put("uptoken", s.issueUploadToken());
		o.put("keys", keys);
		o.put("shareContent", shareContent(d));
		return o;
	}

	private static List<String> oneKeys(Comment cm) {
		List<String> k = new ArrayList<String>();
		addKeys(k, cm.imageKey, cm.videoKey, cm.thumbKey);
		return k;
	}

	private void fill(Diary d, Comment cm, JSONObject it, boolean isNew, List<String> keys) {
		if (it.getString("content") != null) cm.content = it.getString("content");
		JSONArray mids = it.getJSONArray("memberIdList");
		if (mids != null) cm.memberIds = mids.toJavaList(Integer.class);
		String ext = it.getString("imageExtFileName");
		boolean hasExt = ext != null && !ext.isEmpty();
		if (it.getIntValue("commentType") == 1 || it.getString("videoExtFileName") != null) { // 视频
			cm.commentType = 1;
			cm.duration = it.getIntValue("duration");
			cm.videoTitle = it.getString("videoTitle");
			cm.waterMarkImageUrl = it.getString("waterMarkImageUrl");
			String vf = it.getString("videoFileName");
			boolean same = vf != null && vf.equals(cm.videoKey);
			if (!same) { // 换了视频（或新视频）：旧文件作废，未上传的发新 key
				for (String k : oneKeys(cm)) s.store.files.remove(k);
				cm.imageKey = null;
				if (vf != null && !vf.isEmpty()) cm.videoKey = vf; // 已上传过的视频
				else keys.add(cm.videoKey = newKey(d.id, it.getString("videoExtFileName") == null ? "mp4" : it.getString("videoExtFileName")));
				cm.thumbKey = null;
				if (hasExt) keys.add(cm.thumbKey = newKey(d.id, ext));
			}
		} else {
			if ((it.getIntValue("imageDeleteFlag") == 1 || hasExt) && cm.imageKey != null) {
				s.store.files.remove(cm.imageKey);
				cm.imageKey = null;
			}
			if (hasExt) keys.add(cm.imageKey = newKey(d.id, ext));
		}
	}

	// ---------------------------------------------------------------- 详情、评论

	private Object detail(Diary d, boolean mine) {
		if (mine) { // 作者看过了：新评论、新赞清零
			d.seenReviews = d.reviews.size();
			d.seenLikes = d.likeNum;
		}
		Store.Coach c = s.store.coaches.get(d.coachId);
		JSONObject o = new JSONObject(true);
		o.put("diaryId", d.id);
		o.put("name", c == null ? "" : c.name);
		o.put("avatarUrl", c == null ? null : c.avatarUrl);
		o.put("createTime", d.createTime);
		o.put("likeStatus", 0);
		o.put("likeNum", d.likeNum);
		o.put("reviewNum", d.reviews.size());
		o.put("readNum", d.readNum);
		o.put("videoCnt", d.videoCnt());
		o.put("content", d.content);
		o.put("shareContent", shareContent(d));
		JSONArray list = new JSONArray();
		for (Comment cm : d.comments) {
			JSONObject x = new JSONObject(true);
			x.put("commentId", cm.id);
			x.put("content", cm.content);
			if (cm.imageKey != null) x.put("imageUrl", s.fileUrl(cm.imageKey));
			if (cm.videoKey != null) {
				x.put("videoFileName", s.fileUrl(cm.videoKey));
				if (cm.thumbKey != null) x.put("videoImgFileName", s.fileUrl(cm.thumbKey));
				x.put("videoTitle", cm.videoTitle);
				x.put("waterMarkImageUrl", cm.waterMarkImageUrl);
				x.put("duration", cm.duration);
			}
			x.put("memberIdList", cm.memberIds);
			JSONArray ms = new JSONArray();
			for (Integer m : cm.memberIds) {
				Store.Member mb = s.store.members.get(m);
				if (mb == null) continue;
				JSONObject y = new JSONObject(true);
				y.put("memberId", mb.id);
				y.put("memberName", mb.name);
				ms.add(y);
			}
			x.put("memberList", ms);
			list.add(x);
		}
		o.put("commentList", list);
		o.put("reviewList", reviewPage(d, 1, 10));
		return o;
	}

	private Object reviews(Req r, Entry e) {
		JSONObject o = new JSONObject(true);
		o.put("reviewList", reviewPage(e, Math.max(1, r.getInt("pageNumber", 1)), Math.max(1, r.getInt("pageSize", 10))));
		return o;
	}

	// ---------------------------------------------------------------- 列表与推荐

	private Object list(Req r, Store.Coach c, boolean recommend) {
		List<Entry> all = new ArrayList<Entry>();
		long newest = 0;
		for (Entry e : entries.values()) {
			boolean rec = e.recommendSeq > 0 && e.published();
			if (rec) newest = Math.max(newest, e.recommendSeq);
			if (recommend ? rec : e.coachId == c.id) all.add(e);
		}
		if (recommend) all.sort(Comparator.comparingLong((Entry e) -> e.recommendSeq).reversed());
		else all.sort(Comparator.comparingInt((Entry e) -> e.id).reversed());
		if (recommend) seenRecommend.put(c.id, newest);
		Long seen = seenRecommend.get(c.id);
		int size = Math.max(1, r.getInt("pageSize", 10)), from = (Math.max(1, r.getInt("pageNumber", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++) a.add(item(all.get(i)));
		JSONObject o = new JSONObject(true);
		o.put("newFlag", newest > (seen == null ? 0 : seen) ? 1 : 0);
		o.put("diaryResponseList", a);
		return o;
	}

	private JSONObject item(Entry e) {
		Store.Coach c = s.store.coaches.get(e.coachId);
		JSONObject o = new JSONObject(true);
		o.put("diaryId", e.id);
		o.put("name", c == null ? "" : c.name);
		o.put("avatarUrl", c == null ? null : c.avatarUrl);
		o.put("createTime", e.createTime);
		o.put("likeNum", e.likeNum);
		o.put("reviewNum", e.reviews.size());
		o.put("readNum", e.readNum);
		o.put("videoCnt", e.videoCnt());
		o.put("content", e.text());
		o.put("title", e.title(s));
		o.put("shareUrl", pageUrl(e));
		if (!(e instanceof Diary)) o.put("spartaUrl", pageUrl(e));
		o.put("memberNameList", e.memberNames(s));
		o.put("imageUrl", e.thumb(s));
		o.put("fileName", e.thumb(s));
		o.put("unreadReviewNum", e.reviews.size() - e.seenReviews);
		o.put("unreadLikeNum", e.likeNum - e.seenLikes);
		o.put("draftFlag", e.saveType == 2 ? 1 : 0);
		o.put("diaryVersion", e instanceof Diary ? 0 : 1);
		o.put("saveType", e.saveType);
		return o;
	}

	/** 分享成功的回报 (diary.saveShareDiary / diaryPro.saveShareDiary)：计数；已发布的日记被分享后进入推荐。 */
	Object share(Req r) throws ApiError {
		r.coach();
		Entry e = entries.get(r.getInt("diaryId", 0));
		if (e == null) return flag(1, "日记不存在");
		e.shareNum++;
		if (e.recommendSeq == 0 && e.published()) e.recommendSeq = ++recommendCounter;
		return flag(0, "success");
	}

	/** coach.getCoachAlert 里的日记数（已发布的）和它们被阅读的次数 */
	void fillCoachAlert(Store.Coach c, JSONObject out) {
		int diaries = 0, reads = 0;
		for (Entry e : entries.values())
			if (e.coachId == c.id && e.published()) {
				diaries++;
				reads += e.readNum;
			}
		out.put("diaryNum", diaries);
		out.put("readNum", reads);
	}

	/** 新评论总数（首页日记红点用）。 */
	public int newReviewCount(int coachId) {
		int n = 0;
		for (Entry e : entries.values()) if (e.coachId == coachId) n += e.reviews.size() - e.seenReviews;
		return n;
	}

	// ---------------------------------------------------------------- 分享网页

	/** rest: "<id>"、"<id>/like"、"<id>/review/<评论内容>"。 */
	private String page(String rest) {
		String[] p = rest.split("/", 3);
		Entry e;
		try {
			e = entries.get(Integer.parseInt(p[0]));
		} catch (NumberFormatException x) {
			return null;
		}
		if (e == null) return null;
		if (p.length >= 2 && p[1].equals("like")) e.likeNum++;
		else if (p.length == 3 && p[1].equals("review") && !p[2].trim().isEmpty()) e.reviews.add(new String[] { Store.now(), p[2].trim() });
		else if (p.length == 1) e.readNum++;
		Store.Coach c = s.store.coaches.get(e.coachId);
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		b.append(esc(e.title(s))).append("</title></head><body><h3>").append(esc(c == null ? "" : c.name)).append("的训练日记</h3><p>")
				.append(esc(e.createTime)).append(" 阅读 ").append(e.readNum).append(" 赞 ").append(e.likeNum).append("</p>")
				.append(e.body(s)).append("<p><a href=\"/page/diary/").append(e.id).append("/like\">赞</a></p><h4>评论 (")
				.append(e.reviews.size()).append(")</h4>");
		for (Object o : reviewPage(e, 1, Integer.MAX_VALUE)) {
			JSONObject v = (JSONObject) o;
			b.append("<p>").append(v.getString("floor")).append(" ").append(esc(v.getString("createTime"))).append("<br>")
					.append(esc(v.getString("content"))).append("</p>");
		}
		b.append("<input id=\"t\"><button onclick=\"location.href='/page/diary/").append(e.id)
				.append("/review/'+encodeURIComponent(document.getElementById('t').value)\">评论</button></body></html>");
		return b.toString();
	}
}
