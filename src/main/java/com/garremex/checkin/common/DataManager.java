package com.garremex.checkin.common;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.team.SyncCourseResp;
import com.garremex.db.MemberEntity;
import com.garremex.db.ProjectDao;
import com.garremex.db.Table_MemberDao;
import com.garremex.db.Table_ORGDao;
import com.garremex.db.Table_TeamDao;
import com.garremex.db.TeamTable;
import com.pridatra.net.http.IHttpResponse;
import com.pridatra.net.http.PanHttpReqParam;
import com.pridatra.net.http.PanResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * 本地的班级(TABLE__TEAM)、学员(TABLE__MEMBER)、机构(TABLE__ORG)表，以及和服务器的班级同步：
 * 本地待同步的增改删(optType 1/2/3)随 team.getList(10020) 的 teams/members 参数上传，返回的班级列表写回本地。
 */
public class DataManager implements IHttpResponse {

	/** 同步结束的回调 */
	public interface SyncListener {
		void onSyncFinished(boolean success);
	}

	private static DataManager instance;

	private static SyncListener syncListener;

	private final SQLiteDatabase db;
	private final Table_TeamDao teamDao;
	private final Table_MemberDao memberDao;
	private final Table_ORGDao orgDao;
	private final ProjectDao sportDao = new ProjectDao();

	/** 发同步请求用的当前页面 */
	private XBaseActivity host;
	/** 本次同步完成后要通知的监听 */
	private SyncListener pendingListener;

	public static synchronized DataManager getInstance(XBaseActivity host) {
		SQLiteDatabase db = CheckInApp.getDaoSession(host).getDatabase();
		if (instance == null || instance.db != db) {
			instance = new DataManager(db);
		}
		instance.host = host;
		return instance;
	}

	private DataManager(SQLiteDatabase db) {
		this.db = db;
		Table_TeamDao.createTable(db, true);
		Table_MemberDao.createTable(db, true);
		Table_ORGDao.createTable(db, true);
		teamDao = new Table_TeamDao(new DaoConfig(db, Table_TeamDao.class), null);
		memberDao = new Table_MemberDao(new DaoConfig(db, Table_MemberDao.class), null);
		orgDao = new Table_ORGDao(new DaoConfig(db, Table_ORGDao.class), null);
	}

	public Table_TeamDao getTeamDao() {
		return teamDao;
	}

	public Table_MemberDao getMemberDao() {
		return memberDao;
	}

	/** 教练所在的机构 */
	public Table_ORGDao getItemDao() {
		return orgDao;
	}

	/** 教练的运动项目 */
	public ProjectDao getSportDao() {
		return sportDao;
	}

	/** 未删除的班级，新建的在前 */
	public ArrayList<TeamTable> getTeamList() {
		return new ArrayList<TeamTable>(teamDao.listByCoach(host.mApp.getCoachId()));
	}

	/** 属于机构的班级 */
	public ArrayList<TeamTable> getTableTeamList() {
		return new ArrayList<TeamTable>(teamDao.listByCoachWithOrg(host.mApp.getCoachId()));
	}

	/** 学员改动存到本地，等待同步 */
	public void updateMember(MemberEntity member) {
		if (member.getOptType() == null || member.getOptType() == 0) {
			member.setOptType(2);
		}
		member.setUpdateTime(DateUtil.getCurrentTime());
		memberDao.update(member);
	}

	/** 本地数据有改动：通知同步监听刷新 */
	public void markUpdated() {
		if (syncListener != null) {
			syncListener.onSyncFinished(true);
		}
	}

	/** 最大的已同步班级id */
	public long getOptMaxId() {
		long max = 0;
		for (TeamTable team : teamDao.listByCoach(host.mApp.getCoachId())) {
			if (team.getSvrTid() != null && team.getSvrTid() > max) {
				max = team.getSvrTid();
			}
		}
		return max;
	}

	/** 待同步的班级和学员数 */
	public long getPendingCount() {
		return pendingTeams().size() + pendingMembers().size();
	}

	public static void setSyncCallback(SyncListener listener) {
		syncListener = listener;
	}

	/** 从服务器取回班级列表 */
	public void syncTeams() {
		uploadSyncData();
	}

	/** 上传待同步的改动，并取回班级列表 */
	public void uploadSyncData() {
		PanHttpReqParam params = host.getInitParam();
		params.put("v", "1.4.0");
		params.put("status", 2);
		List<TeamTable> teams = pendingTeams();
		if (teams.size() > 0) {
			JSONArray list = new JSONArray();
			for (TeamTable t : teams) {
				JSONObject o = new JSONObject();
				o.put("teamId", t.getSvrTid());
				o.put("teamName", t.getTeamName());
				o.put("operationType", t.getOptType());
				o.put("appTeamId", t.getTid());
				o.put("operationTime", t.getUpdateTime());
				list.add(o);
			}
			JSONObject o = new JSONObject();
			o.put("teamDataList", list);
			params.put("teams", o.toJSONString());
		}
		List<MemberEntity> members = pendingMembers();
		if (members.size() > 0) {
			JSONArray list = new JSONArray();
			for (MemberEntity m : members) {
				JSONObject o = new JSONObject();
				o.put("memberId", m.getSvrMid());
				o.put("memberName", m.getMemberName());
				o.put("phoneNumber", m.getPhoneNum());
				o.put("operationTime", m.getUpdateTime());
				o.put("operationType", m.getOptType());
				o.put("appMemberId", m.getMid());
				o.put("teamId", m.getSvrTid());
				o.put("appTeamId", m.getTid());
				list.add(o);
			}
			JSONObject o = new JSONObject();
			o.put("memberDataList", list);
			params.put("members", o.toJSONString());
		}
		host.sendRequest(new PanResponseHandler(this, XURLRes.REQ_ID_GET_HOME_TRAINEE_COURSES), params, false);
	}

	/** 同步一个班级的改动，结束后通知 listener */
	public static void syncTeam(SyncListener listener, TeamTable team) {
		instance.pendingListener = listener;
		instance.uploadSyncData();
	}

	private List<TeamTable> pendingTeams() {
		List<TeamTable> list = new ArrayList<TeamTable>();
		for (TeamTable t : teamDao.loadAll()) {
			if (t.getOptType() != null && t.getOptType() > 0 && t.getCoachId() != null
					&& t.getCoachId() == host.mApp.getCoachId()) {
				list.add(t);
			}
		}
		return list;
	}

	private List<MemberEntity> pendingMembers() {
		List<MemberEntity> list = new ArrayList<MemberEntity>();
		for (MemberEntity m : memberDao.listByCoachId(host.mApp.getCoachId())) {
			if (m.getOptType() != null && m.getOptType() > 0) {
				list.add(m);
			}
		}
		return list;
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		boolean success = host.isFail(obj) == false;
		if (success) {
			saveTeams(((SyncCourseResp) obj).teamList);
		}
		notifyListeners(success);
	}

	@Override
	public void onSuccess(Object obj, int reqType, PanResponseHandler.MessageData msg) {
	}

	@Override
	public void onFailure(Throwable error, int reqType) {
		notifyListeners(false);
	}

	private void notifyListeners(boolean success) {
		if (pendingListener != null) {
			pendingListener.onSyncFinished(success);
			pendingListener = null;
		}
		if (syncListener != null) {
			syncListener.onSyncFinished(success);
		}
	}

	/** 服务器的班级列表替换本地已同步的班级；已上传的改动清除待同步标记 */
	private void saveTeams(ArrayList<SimpleCourseEntity> teamList) {
		int coachId = host.mApp.getCoachId();
		HashSet<Long> serverIds = new HashSet<Long>();
		for (SimpleCourseEntity e : teamList) {
			serverIds.add((long) e.teamId);
			TeamTable t = teamDao.loadBySvrTid(e.teamId);
			if (t == null && e.appTeamId > 0) { // 本地新建的班级：沿用原行，学员仍指向它
				t = teamDao.loadById(e.appTeamId);
				if (t != null && t.getSvrTid() != null) t = null;
			}
			if (t == null) {
				t = new TeamTable();
				t.setCreateTime(DateUtil.getCurrentTime());
			}
			t.setSvrTid((long) e.teamId);
			t.setTeamName(e.name);
			t.setMemberNum(e.memberNum);
			t.setStatus(e.status);
			t.setTeamType(e.type);
			t.setOrgName(e.organName == null ? "" : e.organName);
			t.setEditable(e.type == 1 ? 0 : 1);
			t.setCoachId(coachId);
			t.setOptType(0);
			t.setUpdateTime(DateUtil.getCurrentTime());
			teamDao.insertOrReplace(t);
		}
		for (TeamTable t : teamDao.loadAll()) {
			if (t.getCoachId() != null && t.getCoachId() == coachId && !Integer.valueOf(1).equals(t.getOptType()) // 新建的等它上传
					&& (t.getSvrTid() == null || !serverIds.contains(t.getSvrTid()))) {
				teamDao.delete(t);
			}
		}
		for (MemberEntity m : pendingMembers()) {
			m.setOptType(0);
			memberDao.update(m);
		}
	}
}
