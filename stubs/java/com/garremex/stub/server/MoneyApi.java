// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：钱包 (money.*)、系统消息与红包、
// 提现账户与提现、视频水印 (coach.getCoachWatermark)、聊天记录 (coach.saveImHistory)。
// 钱只按这里的规则变动：新教练得一个欢迎红包；拆红包入账一次；提现从余额转入冻结。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoneyApi {
	/** 最低提现金额（元，整数）。 */
	public static final int MIN_WITHDRAW = 5;
	/** 新教练的欢迎红包（元）。 */
	public static final double WELCOME_PACKET = 10;

	static class Msg {
		int id, type, status; // type 0 红包, 1 提现申请, 2 提现完成, 3 通知; status 0 未开/未读, 1 已开/已读
		double price;
		String title, content, createTime = Store.now(), openTime;
	}

	static class Wallet {
		double frozen;
		int seenTrades; // 上次看钱包时的交易记录数
		String name, identity, bankName, bankAccount; // identity、bankAccount 是应用加密后的字符串，原样保存
		final List<Msg> msgs = new ArrayList<Msg>();
		final List<JSONObject> trades = new ArrayList<JSONObject>();
		final List<Map<String, String>> imHistory = new ArrayList<Map<String, String>>();

		boolean bound() {
			return bankAccount != null && !bankAccount.isEmpty();
		}
	}

	private final BackendServer s;
	private final Map<Integer, Wallet> wallets = new HashMap<Integer, Wallet>();

	public MoneyApi(BackendServer s) {
		this.s = s;
		s.register("money.getMoney", r -> {
			Store.Coach c = r.coach();
			JSONObject o = new JSONObject(true);
			o.put("balance", amount(c.money));
			o.put("minWithdraw", String.valueOf(MIN_WITHDRAW));
			Wallet w = wallet(c);
			o.put("status", w.bound() ? 1 : 0);
			o.put("transactionList", page(r, w.trades));
			w.seenTrades = w.trades.size();
			return o;
		});
		s.register("money.getWithdrawHistory", r -> {
			JSONObject o = new JSONObject(true);
			o.put("transactionList", page(r, wallet(r.coach()).trades));
			return o;
		});
		s.register("money.getBindInfo", r -> {
			Wallet w = wallet(r.coach());
			JSONObject o = new JSONObject(true);
			o.put("bankName", str(w.bankName)); // 未绑定时为空串（应用会解密并与输入比较）
			o.put("bankAccount", str(w.bankAccount));
			o.put("name", str(w.name));
			o.put("identity", str(w.identity));
			return o;
		});
		s.register("money.saveBindInfo", r -> {
			Wallet w = wallet(r.coach());
			if (blank(r.get("name")) || blank(r.get("bankName")) || blank(r.get("bankAccount")) || blank(r.get("identity")))
				return DiaryApi.flag(1, "请填写完整的账户信息");
			w.name = r.get("name");
			w.identity = r.get("identity");
			w.bankName = r.get("bankName");
			w.bankAccount = r.get("bankAccount");
			return DiaryApi.flag(0, "绑定成功");
		});
		s.register("money.getWithdraw", r -> {
			Store.Coach c = r.coach();
			Wallet w = wallet(c);
			JSONObject o = new JSONObject(true);
			o.put("amount", c.money);
			o.put("name", str(w.name));
			o.put("bankName", str(w.bankName));
			o.put("freezen", w.frozen);
			o.put("bankAccount", str(w.bankAccount));
			return o;
		});
		s.register("money.withdrawMoney", r -> withdraw(r.coach(), r.get("money")));
		s.register("money.getMsgList", r -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Msg m : wallet(r.coach()).msgs) all.add(json(m));
			JSONObject o = new JSONObject(true);
			o.put("transactionList", page(r, all));
			return o;
		});
		s.register("money.updateMsgStatus", r -> open(r.coach(), r.getInt("msgId", 0)));
		s.register("money.getList", r -> {
			JSONObject o = DiaryApi.flag(0, "success");
			o.put("unread", unreadCount(r.coach()));
			return o;
		});
		s.register("coach.getCoachWatermark", r -> {
			Store.Coach c = r.coach();
			JSONArray list = new JSONArray();
			if (c.watermarkUrl != null && !c.watermarkUrl.isEmpty()) { // 教练自己的水印；“无”和“默认”由应用自己列出
				JSONObject x = new JSONObject(true);
				x.put("diaryWaterImage", c.watermarkUrl);
				x.put("logoImage", c.watermarkUrl);
				x.put("shortName", c.name == null || c.name.isEmpty() ? "我的水印" : c.name);
				x.put("videoWaterImage", c.watermarkUrl);
				list.add(x);
			}
			JSONObject o = new JSONObject(true);
			o.put("WatermarkResponseList", list);
			return o;
		});
		s.register("coach.saveImHistory", r -> {
			Wallet w = wallet(r.coach());
			Map<String, String> rec = new LinkedHashMap<String, String>();
			for (String k : new String[] { "toId", "groupId", "content", "type", "msgId" }) if (r.get(k) != null) rec.put(k, r.get(k));
			rec.put("createTime", Store.now());
			w.imHistory.add(rec);
			return DiaryApi.flag(0, "success");
		});
	}

	/** 新教练：欢迎红包 + 一条“关于钱包”的通知。signUp 可调用；没调用时第一次用到钱包时补上。 */
	public void onCoachCreated(Store.Coach c) {
		wallet(c);
	}

	/** 运营给教练发一个红包（一条未拆的红包消息）；拆开时才入账。 */
	public int sendRedPacket(Store.Coach c, double price, String title) {
		return message(wallet(c), 0, price, title, "恭喜你获得一个红包！").id;
	}

	/** 上次看钱包 (money.getMoney) 之后有没有新的交易记录 */
	public boolean hasNewTrades(Store.Coach c) {
		Wallet w = wallet(c);
		return w.trades.size() > w.seenTrades;
	}

	/** 未读消息数（未拆的红包、未读的通知）。 */
	public int unreadCount(Store.Coach c) {
		int n = 0;
		for (Msg m : wallet(c).msgs) if (m.status == 0 && (m.type == 0 || m.type == 3)) n++;
		return n;
	}

	private Wallet wallet(Store.Coach c) {
		Wallet w = wallets.get(c.id);
		if (w == null) {
			wallets.put(c.id, w = new Wallet());
			message(w, 3, 0, "关于钱包", "红包和收入会进入钱包余额；绑定银行卡后，余额满" + MIN_WITHDRAW + "元即可申请提现。");
			message(w, 0, WELCOME_PACKET, "欢迎红包", "欢迎使用Checkin，送你一个红包！");
		}
		return w;
	}

	private Msg message(Wallet w, int type, double price, String title, String content) {
		Msg m = new Msg();
		m.id = s.store.nextId();
		m.type = type;
		m.price = price;
		m.title = title;
		m.content = content;
		w.msgs.add(m);
		return m;
	}

	private void trade(Wallet w, int type, double amount, String content) {
		JSONObject t = new JSONObject(true);
		t.put("id", s.store.nextId());
		t.put("type", type);
		t.put("balance", amount(amount));
		t.put("content", content);
		t.put("createTime", Store.now());
		w.trades.add(t);
	}

	private Object open(Store.Coach c, int msgId) {
		Wallet w = wallet(c);
		for (Msg m : w.msgs) {
			if (m.id != msgId) continue;
			if (m.status == 0) {
				m.status = 1;
				m.openTime = Store.now();
				if (m.type == 0) { // 红包只入账一次
					c.money += m.price;
					trade(w, 0, m.price, m.title);
				}
			}
			return DiaryApi.flag(0, "success");
		}
		return DiaryApi.flag(1, "消息不存在");
	}

	private Object withdraw(Store.Coach c, String money) {
		Wallet w = wallet(c);
		int amount;
		try {
			amount = Integer.parseInt(money == null ? "" : money.trim());
		} catch (NumberFormatException e) {
			return DiaryApi.flag(1, "金额不对");
		}
		if (!w.bound()) return DiaryApi.flag(2, "请先绑定提现账户");
		if (amount < MIN_WITHDRAW) return DiaryApi.flag(3, "最低提现" + MIN_WITHDRAW + "元");
		if (amount > c.money) return DiaryApi.flag(4, "余额不足");
		c.money -= amount;
		w.frozen += amount;
		trade(w, 7, amount, "提现到" + w.bankName); // 交易类型 7 提现（BussinessEntity）
		message(w, 1, amount, "提现申请", "提现" + amount + "元到" + w.bankName + "的申请已提交，正在处理。");
		return DiaryApi.flag(0, "success");
	}

	private JSONObject json(Msg m) {
		JSONObject o = new JSONObject(true);
		o.put("id", m.id);
		o.put("price", amount(m.price));
		o.put("title", m.title);
		o.put("type", m.type);
		o.put("status", m.status);
		o.put("balance", amount(m.price));
		o.put("openTime", m.openTime);
		o.put("content", m.content);
		o.put("createTime", m.createTime);
		return o;
	}

	/** 新的在前，按 pageNumber/pageSize 取一页。 */
	private static JSONArray page(Req r, List<JSONObject> all) {
		int size = Math.max(1, r.getInt("pageSize", 10)), from = (Math.max(1, r.getInt("pageNumber", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = all.size() - 1 - from; i >= 0 && a.size() < size; i--) a.add(all.get(i));
		return a;
	}

	private static String amount(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}

	private static String str(String v) {
		return v == null ? "" : v;
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
