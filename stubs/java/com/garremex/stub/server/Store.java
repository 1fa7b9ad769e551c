// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：内存中的共享数据。
package com.garremex.stub.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
	private int counter = 1;

	public final Map<Integer, Coach> coaches = new ConcurrentHashMap<Integer, Coach>();
	public final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	public final Map<Integer, Team> teams = java.util.Collections.synchronizedMap(new LinkedHashMap<Integer, Team>());
	public final Map<Integer, Member> members = java.util.Collections.synchronizedMap(new LinkedHashMap<Integer, Member>());
	public final Map<Integer, Check> checks = java.util.Collections.synchronizedMap(new LinkedHashMap<Integer, Check>());
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

	public synchronized int nextId() {
		return counter++;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static class Coach {
		public int id;
		public String phone, password, name, sport, avatarUrl, pushId, watermarkUrl;
		public int smsSwitch = 1;
		public int teamSmsSwitch = 1;
		public double money;
		public String recommendPhone;
		public String groupId; // 个人助手群（环信群 id），第一次 coach.getCoachAlert 时建
	}

	public static class Team {
		public int id, coachId, status, smsStatus = 1;
		public String name, createTime;
		public int type; // 0 自己的班, 1 机构的班
		public String organName = "";
		public int appTeamId;
	}

	public static class Member {
		public int id, teamId, status;
		public String name, phone, avatarUrl, createTime;
		public int lessonNum; // 机构班：购买的总课时
		public int appMemberId;
	}

	public static class Check {
		public int id, teamId;
		public String time;
		public Map<Integer, Integer> memberStatus = new LinkedHashMap<Integer, Integer>(); // 1 到, 0 缺
		public String latitude, longitude, address = "";
		public int appCheckId;
	}
}
