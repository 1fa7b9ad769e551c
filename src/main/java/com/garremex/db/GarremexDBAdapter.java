/*
 * Keeps a coach's teams, students, check-in records and check-in timeline in a local SQLite
 * database, and converts them to and from the server's sync format. A single shared adapter,
 * created by initDB, holds a connection that open() creates on demand and that many methods close
 * again, so helpers that never call open() depend on their caller having opened it. Rows carry
 * both a server id and a local app id. The _operate_type column marks local changes: the loadSync*
 * methods gather rows above 0 for getSyncJson, while saveClasses and updateSyncData write server
 * data back with type 0 and cleared app ids. Roll calls flow from saveCheckedCourse, which derives
 * attendance through shared counter fields, into t_checkin_courses and t_checkin_timeline.
 */
package com.garremex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.pridatra.common.ILog;
import com.pridatra.net.http.PanHttpReqParam;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.model.team.CheckHistoryEntity;
import com.garremex.checkin.model.team.CheckHistoryResp;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.team.SyncCourseResp;
import com.garremex.checkin.model.team.SyncTeamEntity;
import com.garremex.checkin.model.team.SyncTeamResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.model.trainee.SyncCheckEntity;
import com.garremex.checkin.model.trainee.SyncCheckResp;
import com.garremex.checkin.model.trainee.SyncTraineeEntity;
import com.garremex.checkin.model.trainee.SyncTraineesResp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide singleton. Callers must run initDB once with a Context, and call setCoachId before
 * any query, because coachId starts at 0 and scopes most reads, writes and deletes.
 */
public class GarremexDBAdapter {

    // Database Version
    final int DATABASE_VERSION = 1;
    /**
     * Single connection shared by all methods. open() reuses it while it is open; close(),
     * loadStudents and several write methods close it, so the next user has to reopen it through
     * open().
     */
    SQLiteDatabase db;
    Context context;
    /**
     * Server-side coach id that is added to row filters and inserted rows; it stays 0 until
     * setCoachId is called.
     */
    private int coachId;

    static final int MAX_RECORD = 20;

    private GarremexDBHelp dbHelper;

    private static GarremexDBAdapter instance;

    /**
     * The helper receives the Context and DATABASE_VERSION; no connection is opened here, open()
     * does that on first use.
     */
    private GarremexDBAdapter(Context _context) {
        context = _context;
        dbHelper = new GarremexDBHelp(context, DATABASE_VERSION);
    }

    /**
     * Builds the adapter on the first call only; later calls keep the first Context and helper and
     * ignore the Context they are given.
     */
    public static void initDB(Context _context) {
        if (instance == null) {
            instance = new GarremexDBAdapter(_context);
        }
    }

    /**
     * Returns null until initDB has run.
     */
    public static GarremexDBAdapter getDBAdapter() {
        return instance;
    }

    public void setCoachId(int id) {
        coachId = id;
    }

    /**
     * Returns the cached connection while it is still open, otherwise asks the helper for a
     * writable one. If the helper throws, the stack trace is printed and db keeps its previous
     * value, which is null on first use or an already closed connection, and that value is
     * returned.
     */
    public SQLiteDatabase open() {
        if (db != null && db.isOpen()) {
            return db;
        }
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Skips closing when there is no open connection, so a second call does nothing.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /** 按服务器团队id取本地团队（团队短信选人用） */
    public TeamTable getTeam(Long teamId) {
        // Looks up the row by server team id and current coach, and leaves the connection open.
        // Both ids of the returned team are set to the same teamId, since only the server id is
        // known here; null is returned when no row matches.
        open();
        TeamTable team = null;
        Cursor cursor = db.rawQuery("select * from t_teams where _team_id=" + teamId + " and _coach_id=" + coachId, null);
        if (cursor.moveToFirst()) {
            team = new TeamTable();
            team.setTid(teamId);
            team.setSvrTid(teamId);
            team.setTeamName(cursor.getString(cursor.getColumnIndex("_team_name")));
            team.setMemberNum(cursor.getInt(cursor.getColumnIndex("_team_num")));
        }
        cursor.close();
        return team;
    }

    /** 教练的点名次数 */
    public long getCheckinCount() {
        open();
        // Counts this coach's check-in rows but leaves out rows with operate type 3, which the
        // loaders also skip as locally deleted entries.
        return DatabaseUtils.queryNumEntries(db, "t_checkin_courses", "_coach_id=" + coachId + " and _operate_type<>3");
    }

    /** 本地学员数 */
    public long getStudentCount() {
        // Applies the same rule as getCheckinCount to t_students: rows with operate type 3 are not
        // counted.
        open();
        return DatabaseUtils.queryNumEntries(db, "t_students", "_coach_id=" + coachId + " and _operate_type<>3");
    }

    /** 团队下的学员 */
    public ArrayList<MemberEntity> getTeamMembers(TeamTable team) {
        // Treats the team's tid as the server team id when reading students, then copies the ids,
        // name and phone into MemberEntity objects. A null result from the loader (no rows or a
        // read error) gives an empty list. loadStudents closes the shared connection before it
        // returns.
        ArrayList<MemberEntity> list = new ArrayList<MemberEntity>();
        ArrayList<SimpleMemberEntity> students = loadStudentByTeamId(team.getTid().intValue());
        if (students != null) {
            for (SimpleMemberEntity s : students) {
                MemberEntity m = new MemberEntity();
                m.setSvrMid((long) s.memberId);
                m.setSvrTid((long) s.teamId);
                m.setMemberName(s.memberName);
                m.setPhoneNum(s.phoneNumber);
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Builds the upload request. Each table's rows with _operate_type above 0 are wrapped in their
     * response class, serialized with fastjson and put under the key "teams", "members" or
     * "checks". A loader returns null when no row is pending or reading fails, and that key is
     * then left out, so an up-to-date database adds nothing to param. Each JSON string is also
     * written to the debug log.
     */
    public void getSyncJson(PanHttpReqParam param) {
        ArrayList<SyncTeamEntity> classList = loadSyncCourses();
        ArrayList<SyncTraineeEntity> memberList = loadSyncStudents();
        ArrayList<SyncCheckEntity> checkList = loadSyncCheckList();
        if (classList != null) {
            SyncTeamResp resp = new SyncTeamResp();
            resp.teamDataList = classList;
            ILog.d("teams", JSON.toJSONString(resp));
            param.put("teams", JSON.toJSONString(resp));
        }
        if (memberList != null) {
            SyncTraineesResp resp = new SyncTraineesResp();
            resp.memberDataList = memberList;
            ILog.d("members", JSON.toJSONString(resp));
            param.put("members", JSON.toJSONString(resp));
        }
        if (checkList != null) {
            SyncCheckResp resp = new SyncCheckResp();
            resp.checkDataList = checkList;
            ILog.d("checks", JSON.toJSONString(resp));
            param.put("checks", JSON.toJSONString(resp));
        }
    }

    /**
     * 保存课程，并根据课程status,type返回课程列表
     */
    public ArrayList<SimpleCourseEntity> saveClasses(int type, SyncCourseResp resp) {
        // Replaces this coach's whole course table with the server list. delCourses(2) deletes
        // every t_teams row of this coach, including pending local changes, before the inserts
        // run, and it relies on the connection opened here.
        open();
        // 先删除所有课程信息
        delCourses(2);
        // 再插入课程信息
        db.beginTransaction();
        ArrayList<SimpleCourseEntity> teamList;
        // The list returned depends on type. For 2 it is the server list object itself. For any
        // other value it is a new list, filled in the loop with courses whose status equals type.
        // Example: type 0 with statuses 0, 1, 0 returns the first and third entity.
        if (type == 2) {
            teamList = resp.teamList;
        } else {
            teamList = new ArrayList<SimpleCourseEntity>();
        }
        for (SimpleCourseEntity entity : resp.teamList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_coach_id", coachId);
            contentValues.put("_team_id", entity.teamId);
            contentValues.put("_team_name", entity.name);
            contentValues.put("_team_num", entity.memberNum);
            contentValues.put("_team_status", entity.status);
            // Server rows are stored as synced, with app id 0 and operate type 0, so
            // loadSyncCourses will not send them back. Member count and status come from the
            // server; the update time is the local current time.
            contentValues.put("_app_team_id", 0);
            contentValues.put("_operate_type", 0);
            contentValues.put("_update_time", DateUtil.getCurrentTime());
            db.insert("t_teams", null, contentValues);

            if (type == entity.status) {
                teamList.add(entity);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // 如果flag<=0,同步本地成员和考勤数据
        if (resp.flag > 0) {
            if (resp.teams != null) {
                resp.teams.teamDataList.size();
            }
        } else {
            // updateSyncData runs on the connection opened at the start and does not open one
            // itself, so it has to come before close() below.
            updateSyncData(resp);
        }

        close();
        return teamList;
    }

    /**
     * 更新课程的人数
     *
     * @param teamId    为0采用localId
     * @param appTeamId
     * @param dif
     */
    private void updateMemberNumber(int teamId, int appTeamId, int dif) {
        // Builds an in-place +1 or -1 on _team_num. Only the sign of dif is used, and dif 0 falls
        // to the else branch and subtracts 1. The row is chosen by server team id when teamId is
        // above 0, else by app team id, with no coach filter, and the caller must already have
        // opened db. Example: teamId 0, appTeamId 12, dif 1 gives "update t_teams set
        // _team_num=_team_num+1 where _app_team_id=12".
        String sql = "update t_teams set _team_num=_team_num";
        if (dif > 0) {
            sql += "+1";
        } else {
            sql += "-1";
        }
        if (teamId > 0) {
            sql += " where _team_id=" + teamId;
        } else {
            sql += " where _app_team_id=" + appTeamId;
        }
        db.execSQL(sql);
    }

    /**
     * Applies the server's sync answer to local students and check-ins, with each list in its own
     * transaction, on the db opened by saveClasses. A null wrapper or an empty list skips that
     * part.
     */
    private void updateSyncData(SyncCourseResp resp) {
        // 同步会员数据
        if (resp.members != null && resp.members.memberDataList.size() > 0) {
            db.beginTransaction();
            for (SyncTraineeEntity entity : resp.members.memberDataList) {
                String sql = "_coach_id=" + coachId;
                // A nonzero app id is tried first, so a row created locally is found by the id it
                // was saved under; otherwise the server member id is used.
                if (entity.appMemberId != 0) {
                    sql += " AND _app_student_id=" + entity.appMemberId;
                } else {
                    sql += " AND _student_id=" + entity.memberId;
                }
                // Operation type 3 removes the row outright. Any other type rewrites the row with
                // the server ids, sets both app ids to 0 and sets operate type 0, so the row is no
                // longer pending and later lookups use the server ids.
                if (entity.operationType == 3) {
                    db.delete("t_students", sql, null);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_team_id", entity.teamId);
                    contentValues.put("_app_team_id", 0);
                    contentValues.put("_student_id", entity.memberId);
                    contentValues.put("_app_student_id", 0);
                    contentValues.put("_operate_type", 0);
                    contentValues.put("_update_time", entity.operationTime);
                    // This uses update, not insert, so a member the server reports with no local
                    // row matching the filter is not added. The logged number is the count of rows
                    // changed.
                    long i = db.update("t_students", contentValues, sql, null);
                    ILog.d("sync members=" + i);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // 同步考勤记录
        if (resp.checks != null && resp.checks.checkDataList.size() > 0) {
            db.beginTransaction();
            for (SyncCheckEntity entity : resp.checks.checkDataList) {
                // The filter makes two choices, team then check, and each prefers the app id when
                // it is nonzero. Example: coach 3, appTeamId 0, teamId 8, appCheckId 5 gives
                // "_coach_id=3 AND _team_id=8 AND _app_check_id=5".
                String sql = "_coach_id=" + coachId;
                if (entity.appTeamId != 0) {
                    sql += " AND _app_team_id=" + entity.appTeamId;
                } else {
                    sql += " AND _team_id=" + entity.teamId;
                }
                if (entity.appCheckId != 0) {
                    sql += " AND _app_check_id=" + entity.appCheckId;
                } else {
                    sql += " AND _check_id=" + entity.teamCheckId;
                }
                // The check row takes the server team id, check id and attendee string. It also
                // sets the app ids to 0 and _app_attend_id to an empty string, and marks the row
                // synced with operate type 0.
                ContentValues contentValues = new ContentValues();
                contentValues.put("_team_id", entity.teamId);
                contentValues.put("_app_team_id", 0);
                contentValues.put("_check_id", entity.teamCheckId);
                contentValues.put("_app_check_id", 0);
                contentValues.put("_attend_id", entity.attendMemberId);
                contentValues.put("_app_attend_id", "");
                contentValues.put("_operate_type", 0);
                contentValues.put("_update_time", entity.operationTime);
                db.update("t_checkin_courses", contentValues, sql, null);
                ContentValues tline = new ContentValues();
                tline.put("_team_id", entity.teamId);
                tline.put("_app_team_id", 0);
                tline.put("_check_id", entity.teamCheckId);
                tline.put("_app_check_id", 0);
                // The timeline row gets the same id conversion through the same where clause, so a
                // check and its timeline entry keep matching ids after the sync.
                db.update("t_checkin_timeline", tline, sql, null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Inserts sync-format teams in one transaction with their given ids, operate type and time;
     * the member count is not set. The caller must already have opened db.
     */
    private void insertClasses(int type, ArrayList<SyncTeamEntity> list) {
        db.beginTransaction();
        for (SyncTeamEntity entity : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_coach_id", coachId);
            contentValues.put("_team_id", entity.teamId);
            contentValues.put("_team_name", entity.teamName);
            contentValues.put("_app_team_id", entity.appTeamId);
            contentValues.put("_operate_type", entity.operationType);
            contentValues.put("_update_time", entity.operationTime);
            // 操作类型为4时课程状态为1
            if (entity.operationType == 4) {
                contentValues.put("_team_status", 1);
            } else {
                contentValues.put("_team_status", 0);
            }
            db.insert("t_teams", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * type=0/1按课程状态类型删除数据,清空数据
     */
    public void delCourses(int type) {
        // Type 0 or 1 deletes only rows with that status, and a negative type does the same for
        // its own value; 2 or more deletes every row of the coach. It needs db already open and
        // does not call open() itself.
        if (type < 2) {
            db.delete("t_teams", "_team_status='" + type + "' AND _coach_id='" + coachId + "'", null);
        } else {
            db.delete("t_teams", "_coach_id='" + coachId + "'", null);
        }
    }

    /**
     * Returns null when type is above 2, when no row matches, or when reading throws. Otherwise
     * the list may still be empty if every row is marked deleted. Type 2 applies no status filter.
     */
    private ArrayList<SimpleCourseEntity> loadCourses(int type) {
        if (type > 2) {
            return null;
        }
        open();
        ArrayList<SimpleCourseEntity> list = null;
        String sql = "select * from t_teams where _coach_id=" + coachId;
        if (type < 2) {
            sql += " and _team_status=" + type;
        }
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() > 0) {
                list = new ArrayList<SimpleCourseEntity>();
                while (cursor.moveToNext()) {
                    int operateType = cursor.getInt(cursor.getColumnIndex("_operate_type"));
                    // Rows with operate type 3 are only logged by name and left out of the list.
                    if (operateType == 3) {
                        ILog.d("del " + cursor.getString(cursor.getColumnIndex("_team_name")));
                    } else {
                        SimpleCourseEntity entity = new SimpleCourseEntity();
                        entity.memberNum = cursor.getInt(cursor.getColumnIndex("_team_num"));
                        entity.appTeamId = cursor.getInt(cursor.getColumnIndex("_app_team_id"));
                        entity.teamId = cursor.getInt(cursor.getColumnIndex("_team_id"));
                        entity.name = cursor.getString(cursor.getColumnIndex("_team_name"));
                        entity.status = cursor.getInt(cursor.getColumnIndex("_team_status"));
                        list.add(entity);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            list = null;
        }
        return list;
    }

    /**
     * Collects every t_teams row of this coach with operate type above 0, that is, local changes
     * the sync has not yet reset to 0, in upload format. It returns null when there are none or
     * reading fails, and leaves the connection open.
     */
    private ArrayList<SyncTeamEntity> loadSyncCourses() {
        open();
        ArrayList<SyncTeamEntity> list = null;
        String sql = "select * from t_teams where _coach_id=" + coachId;
        sql += " and _operate_type>0 ";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() > 0) {
                list = new ArrayList<SyncTeamEntity>();
                while (cursor.moveToNext()) {
                    SyncTeamEntity entity = new SyncTeamEntity();
                    entity.appTeamId = cursor.getInt(cursor.getColumnIndex("_app_team_id"));
                    entity.teamId = cursor.getInt(cursor.getColumnIndex("_team_id"));
                    entity.teamName = cursor.getString(cursor.getColumnIndex("_team_name"));
                    entity.operationType = cursor.getInt(cursor.getColumnIndex("_operate_type"));
                    entity.operationTime = cursor.getString(cursor.getColumnIndex("_update_time"));
                    list.add(entity);
                }
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            list = null;
        }
        return list;
    }

    /**
     * Records a local course change, storing action as the row's operate type so that
     * loadSyncCourses will upload it. The entity's operationType and status fields are overwritten
     * as well: status becomes 1 only for action 4, and 0 for every other action.
     */
    public void treatCourse(int action, SimpleCourseEntity entity) {
        open();
        // 如果本地删除课程，且同步后没有teamId，则删除
        if (action == 3 && entity.teamId == 0) {
            db.delete("t_teams", "_app_team_id='" + entity.appTeamId + "' AND _coach_id='" + coachId + "'", null);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_coach_id", coachId);
            contentValues.put("_team_id", entity.teamId);
            contentValues.put("_app_team_id", entity.appTeamId);
            contentValues.put("_team_name", entity.name);
            entity.operationType = action;
            contentValues.put("_operate_type", entity.operationType);
            contentValues.put("_update_time", entity.operationTime);
            if (action == 4) {
                entity.status = 1;
            } else {
                entity.status = 0;
            }
            contentValues.put("_team_status", entity.status);
            // Action 1 inserts a new row with zero members. Every other action updates the
            // existing row, including action 3 for a course that already has a server id. Example:
            // action 3 with teamId 15 sets operate type 3 on the row with _team_id=15, and
            // loadCourses then hides that row.
            if (action == 1) {
                contentValues.put("_team_num", 0);
                addCourse(contentValues);
            } else {
                updateCourse(entity.teamId > 0, contentValues);
            }
        }
        close();
    }

    private void addCourse(ContentValues contentValues) {
        db.insert("t_teams", null, contentValues);
    }

    /**
     * The where clause reads the id back from the values just built, so those values must hold the
     * id of the target row; neither branch filters by coach.
     */
    private void updateCourse(boolean isSynched, ContentValues contentValues) {
        if (isSynched) {
            int i = db.update("t_teams", contentValues,
                    "_team_id=" + contentValues.getAsInteger("_team_id"), null);
            ILog.d("i-->" + i);
        } else {
            db.update("t_teams", contentValues,
                    "_app_team_id=" + contentValues.getAsInteger("_app_team_id"), null);
        }
    }

    /**
     * Follows the same pattern as loadSyncCourses for t_students: pending rows become upload
     * entities with both team ids, both student ids, phone and name. It returns null when there
     * are none or on an error.
     */
    private ArrayList<SyncTraineeEntity> loadSyncStudents() {
        open();
        ArrayList<SyncTraineeEntity> list = null;
        String sql = "select * from t_students where _coach_id=" + coachId;
        sql += " and _operate_type>0 ";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() > 0) {
                list = new ArrayList<SyncTraineeEntity>();
                while (cursor.moveToNext()) {
                    SyncTraineeEntity entity = new SyncTraineeEntity();
                    entity.appTeamId = cursor.getInt(cursor.getColumnIndex("_app_team_id"));
                    entity.teamId = cursor.getInt(cursor.getColumnIndex("_team_id"));
                    entity.memberId = cursor.getInt(cursor.getColumnIndex("_student_id"));
                    entity.appMemberId = cursor.getInt(cursor.getColumnIndex("_app_student_id"));
                    entity.phoneNumber = cursor.getString(cursor.getColumnIndex("_phone"));
                    entity.memberName = cursor.getString(cursor.getColumnIndex("_student_name"));
                    entity.operationType = cursor.getInt(cursor.getColumnIndex("_operate_type"));
                    entity.operationTime = cursor.getString(cursor.getColumnIndex("_update_time"));
                    list.add(entity);
                }
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            list = null;
        }
        return list;
    }

    /**
     * Turns pending t_checkin_courses rows into upload entities. Attendee ids are passed on as the
     * comma-terminated strings that saveCheckedCourse stored, and the coordinates as stored text.
     */
    private ArrayList<SyncCheckEntity> loadSyncCheckList() {
        open();
        ArrayList<SyncCheckEntity> list = null;
        String sql = "select * from t_checkin_courses where _coach_id=" + coachId;
        sql += " and _operate_type>0 ";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() > 0) {
                list = new ArrayList<SyncCheckEntity>();
                while (cursor.moveToNext()) {
                    SyncCheckEntity entity = new SyncCheckEntity();
                    entity.appTeamId = cursor.getInt(cursor.getColumnIndex("_app_team_id"));
                    entity.teamId = cursor.getInt(cursor.getColumnIndex("_team_id"));
                    entity.appCheckId = cursor.getInt(cursor.getColumnIndex("_app_check_id"));
                    entity.teamCheckId = cursor.getInt(cursor.getColumnIndex("_check_id"));
                    entity.latitude = cursor.getString(cursor.getColumnIndex("_lati"));
                    entity.longitude = cursor.getString(cursor.getColumnIndex("_long"));
                    entity.attendMemberId = cursor.getString(cursor.getColumnIndex("_attend_id"));
                    entity.attendAppMemberId = cursor.getString(cursor.getColumnIndex("_app_attend_id"));
                    entity.operationType = cursor.getInt(cursor.getColumnIndex("_operate_type"));
                    entity.operationTime = cursor.getString(cursor.getColumnIndex("_update_time"));
                    list.add(entity);
                }
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            list = null;
        }
        return list;
    }

    private void saveStudents(int teamId, ArrayList<SimpleMemberEntity> memberList) {
        open();
        // 更新和删除之前，都采用一次性删除之前所有学生记录
        db.beginTransaction();
        // Deleting first, inside the same transaction, makes the insert loop a full replacement of
        // that team's roster for this coach, rather than a merge.
        int i = db.delete("t_students", "_team_id=" + teamId + " AND _coach_id=" + coachId, null);
        ILog.d("del member size=" + i);

        for (SimpleMemberEntity entity : memberList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_coach_id", coachId);
            // A positive teamId overrides each entity's own team id. With teamId 0 the delete
            // above targets rows stored with team id 0, and each inserted row keeps its own
            // teamId.
            if (teamId > 0) {
                contentValues.put("_team_id", teamId);
            } else {
                contentValues.put("_team_id", entity.teamId);
            }
            contentValues.put("_app_team_id", entity.appTeamId);
            contentValues.put("_phone", entity.phoneNumber);
            contentValues.put("_student_name", entity.memberName);
            contentValues.put("_student_id", entity.memberId);
            contentValues.put("_app_student_id", entity.appMemberId);
            contentValues.put("_operate_type", entity.operationType);
            contentValues.put("_update_time", entity.operationTime);
            contentValues.put("_student_status", entity.status);
            db.insert("t_students", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    /**
     * The caller must already have opened db. The logged value is the new row id, or -1 when the
     * insert fails.
     */
    private void addStudent(ContentValues contentValues) {
        long i = db.insert("t_students", null, contentValues);
        ILog.d("insert student=" + i);
    }

    /**
     * Rows with a server id are matched by _student_id, others by _app_student_id, both read from
     * the values about to be written; no coach filter is added. The logged value is the number of
     * rows changed.
     */
    private void updateStudent(boolean isSynched, ContentValues contentValues) {
        long i = 0;
        if (isSynched) {
            i = db.update("t_students", contentValues,
                    "_student_id = " + contentValues.getAsInteger("_student_id"), null);
        } else {
            i = db.update("t_students", contentValues,
                    "_app_student_id = " + contentValues.getAsInteger("_app_student_id"), null);
        }
        ILog.d("update student=" + i);
    }

    /**
     * Records a local student change, with action as the operate type, and keeps the team's
     * _team_num in step. Example: action 1 inserts and adds 1. Action 3 for a student with
     * memberId 7 updates that row to operate type 3 and subtracts 1. Action 3 for a student with
     * memberId 0 deletes the row by app id and also subtracts 1.
     */
    public void treatStudent(int action, SimpleMemberEntity entity) {
        open();
        // 如果本地添加成功后，还未同步就删除，则直接删除
        if (entity.memberId == 0 && action == 3) {
            db.delete("t_students", "_app_student_id='" + entity.appMemberId + "' AND _coach_id='" + coachId + "'",
                    null);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_coach_id", coachId);
            contentValues.put("_team_id", entity.teamId);
            contentValues.put("_app_team_id", entity.appTeamId);
            contentValues.put("_phone", entity.phoneNumber);
            contentValues.put("_student_name", entity.memberName);
            contentValues.put("_student_id", entity.memberId);
            contentValues.put("_app_student_id", entity.appMemberId);
            // The caller's entity is changed here, so it leaves with operationType equal to
            // action.
            entity.operationType = action;
            contentValues.put("_operate_type", entity.operationType);
            contentValues.put("_update_time", entity.operationTime);
            contentValues.put("_student_status", entity.status);
            // After the insert, the member count is raised on the same open connection: on the
            // server team row when teamId is above 0, otherwise on the local one.
            if (action == 1) {
                addStudent(contentValues);
                updateMemberNumber(entity.teamId, entity.appTeamId, 1);
            } else {
                updateStudent(entity.memberId > 0, contentValues);
            }
        }
        // This check sits outside the if/else, so both delete paths lower the member count once.
        if (action == 3) {
            updateMemberNumber(entity.teamId, entity.appTeamId, -1);
        }
        close();
    }

    /**
     * 通过本地课程teamId查找某课程下的所有学员
     */
    private ArrayList<SimpleMemberEntity> loadStudentByLocalId(int id) {
        // Matches on the local app team id; loadStudents closes the connection afterwards.
        open();
        Cursor cursor = db.rawQuery("select * from t_students where _app_team_id=" + id
                + " and _coach_id=" + coachId, null);
        return loadStudents(cursor);
    }

    /**
     * Works like loadStudentByLocalId but matches on the server team id.
     */
    private ArrayList<SimpleMemberEntity> loadStudentByTeamId(int id) {
        open();
        Cursor cursor = db.rawQuery(
                "select * from t_students where _team_id=" + id + " and _coach_id=" + coachId, null);
        return loadStudents(cursor);
    }

    /**
     * Turns a student cursor into entities and skips rows with operate type 3. It returns null
     * when the cursor has no rows or reading fails, but an empty list when every row was skipped.
     * It closes the cursor and then the shared connection, so a caller that keeps using db must
     * call open() again, as setupCheckinStatus does.
     */
    private ArrayList<SimpleMemberEntity> loadStudents(Cursor cursor) {
        ArrayList<SimpleMemberEntity> memberList = null;
        try {
            if (cursor.getCount() > 0) {
                memberList = new ArrayList<SimpleMemberEntity>();

                while (cursor.moveToNext()) {
                    int operateType = cursor.getInt(cursor.getColumnIndex("_operate_type"));
                    if (operateType == 3) {
                        continue;
                    }
                    SimpleMemberEntity entity = new SimpleMemberEntity();
                    entity.appTeamId = cursor.getInt(cursor.getColumnIndex("_app_team_id"));
                    entity.teamId = cursor.getInt(cursor.getColumnIndex("_team_id"));
                    entity.memberId = cursor.getInt(cursor.getColumnIndex("_student_id"));
                    entity.appMemberId = cursor.getInt(cursor.getColumnIndex("_app_student_id"));
                    entity.phoneNumber = cursor.getString(cursor.getColumnIndex("_phone"));
                    entity.memberName = cursor.getString(cursor.getColumnIndex("_student_name"));
                    entity.status = cursor.getInt(cursor.getColumnIndex("_student_status"));
                    entity.operationType = cursor.getInt(cursor.getColumnIndex("_operate_type"));
                    entity.operationTime = cursor.getString(cursor.getColumnIndex("_update_time"));
                    memberList.add(entity);
                }
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            memberList = null;
        }
        db.close();
        return memberList;
    }

    /**
     * Splits attended members (status 1) into two comma-terminated id strings, counting them in
     * attendNum. Server ids go into attendMembers; members without a server id add their app id to
     * appAttendMembers. Example: (memberId 5, status 1), (memberId 0, appMemberId 9, status 1) and
     * (memberId 7, status 0) give "5,", "9," and 2.
     */
    private void getSyncMemberId(ArrayList<SimpleMemberEntity> memberList) {
        // These fields are reset first because they persist on the shared adapter between calls.
        appAttendMembers = "";
        attendMembers = "";
        attendNum = 0;
        for (int i = 0; i < memberList.size(); i++) {
            SimpleMemberEntity entity = memberList.get(i);
            if (entity.status == 1) {
                if (entity.memberId > 0) {
                    attendMembers = attendMembers + entity.memberId + ",";
                    attendNum++;
                } else {
                    appAttendMembers = appAttendMembers + entity.appMemberId + ",";
                    attendNum++;
                }
            }
        }
    }

    /**
     * Written by getSyncMemberId and read right afterwards by saveCheckedCourse; they hold only
     * the most recent computation.
     */
    private String appAttendMembers;
    private String attendMembers;
    private int attendNum;

    /**
     * 刚签到的课程
     *
     * @param operateType  操作类型
     * @param teamId       记录课程的teamId，为0,表示未同步到后台
     * @param appTeamId    本地课程的localId
     * @param teamCheckId  考勤记录的checkid，为0,表示还未同步到后台
     * @param appCheckId   本地考勤记录的localId
     * @param lati
     * @param longi
     * @param memberList   考勤学员列表
     */
    public void saveCheckedCourse(int operateType, int teamId, int appTeamId, int teamCheckId, int appCheckId,
                                   String lati, String longi, ArrayList<SimpleMemberEntity> memberList) {
        // Saves a roll call as the team's check-in row. delCheckedCourse first deletes the team's
        // earlier rows, so a repeated roll call replaces the previous one. The connection opened
        // here serves the delete and the insert; saveCheckinTimeline calls open() again, which
        // returns the same connection.
        ILog.d("operateType=" + operateType);
        ILog.d("teamId=" + teamId + " ;appTeamId=" + appTeamId);
        ILog.d("teamCheckId=" + teamCheckId + " ;appCheckId=" + appCheckId);
        open();
        delCheckedCourse(teamId, appTeamId);
        // This has to run before the values are built, because it fills attendMembers,
        // appAttendMembers and attendNum.
        getSyncMemberId(memberList);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_coach_id", coachId);
        contentValues.put("_team_id", teamId);
        contentValues.put("_app_team_id", appTeamId);
        contentValues.put("_attend_id", attendMembers);
        ILog.d("attenders=" + attendMembers);
        contentValues.put("_app_attend_id", appAttendMembers);
        ILog.d("appAttendMembers=" + appAttendMembers);
        // Only one of the two check ids is stored. A positive server id wins and the app id is
        // saved as 0; otherwise the server id is 0 and the app id is kept.
        if (teamCheckId > 0) {
            contentValues.put("_check_id", teamCheckId);
            contentValues.put("_app_check_id", 0);
        } else {
            contentValues.put("_check_id", 0);
            contentValues.put("_app_check_id", appCheckId);
        }
        contentValues.put("_operate_type", operateType);
        contentValues.put("_lati", lati);
        contentValues.put("_long", longi);
        contentValues.put("_update_time", DateUtil.getCurrentTime());
        contentValues.put("_attend_num", attendNum);
        // Absences are the roster size minus the attendees. Example: 10 members with 7 marked
        // status 1 give _attend_num 7 and _absence_num 3.
        contentValues.put("_absence_num", memberList.size() - attendNum);
        // The same counts and both check ids go into a history entity, which saveCheckinTimeline
        // writes to t_checkin_timeline. Unlike the check row, it keeps appCheckId even when
        // teamCheckId is set.
        CheckHistoryEntity entity = new CheckHistoryEntity();
        entity.absentNum = memberList.size() - attendNum;
        entity.attendNum = attendNum;
        entity.teamCheckId = teamCheckId;
        entity.appCheckId = appCheckId;
        entity.createTime = DateUtil.getCurrentTime();
        ILog.d("attendNum=" + entity.attendNum + "  absentNum=" + entity.absentNum);

        saveCheckinTimeline(teamId, appTeamId, entity);
        // The check row is inserted after the timeline entry. The logged value is the new row id,
        // or -1 on failure.
        long i = db.insert("t_checkin_courses", null, contentValues);
        ILog.d("insert=" + i);
        close();
    }

    /**
     * Converts a local check record to its server id. The row for this team and coach with the
     * given app check id gets the server check id, app check id 0 and operate type 0, which takes
     * it out of loadSyncCheckList.
     */
    private void updateCheckedCourse(int teamId, int teamCheckId, int appCheckId) {
        open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_check_id", teamCheckId);
        contentValues.put("_app_check_id", 0);
        contentValues.put("_operate_type", 0);
        db.update("t_checkin_courses", contentValues,
                "_team_id='" + teamId + "' AND _coach_id='" + coachId + "' AND _app_check_id='" + appCheckId + "'", null);
        close();
    }

    /**
     * 通过本地课程id查找学员，首先找到所有学员，然后在最近凌晨3点以后是否有学员签到记录
     *
     * @param id
     * @return
     */
    private ArrayList<SimpleMemberEntity> loadCheckCourseByLocalId(int id, HashMap<String, Integer> map) {
        // 获取所有学员
        ArrayList<SimpleMemberEntity> list = loadStudentByLocalId(id);
        // A null roster (no students or a read error) ends the lookup here, and map is left
        // untouched.
        if (list == null) {
            return null;
        }
        // 获取最近签到学员
        String sql = "select * from t_checkin_courses where _app_team_id=" + id + " and _coach_id="
                + coachId + " AND _update_time>'" + DateUtil.getAM3() + "'";
        // The query compares _update_time with DateUtil.getAM3() as text, so ordering holds only
        // if both strings share one sortable format. loadStudentByLocalId has already closed the
        // connection, and setupCheckinStatus reopens it.
        setupCheckinStatus(list, sql, map);
        return list;
    }

    /**
     * 通过课程teamId查找学员，并标记最近凌晨3点以后的签到状态
     */
    private ArrayList<SimpleMemberEntity> loadCheckCourseById(int id, HashMap<String, Integer> map) {
        // 获取所有学员
        ArrayList<SimpleMemberEntity> list = loadStudentByTeamId(id);
        // Follows the same flow as loadCheckCourseByLocalId, keyed by server team id.
        if (list == null) {
            return null;
        }
        // 获取最近签到学员
        String sql = "select * from t_checkin_courses where _team_id=" + id + " and _coach_id="
                + coachId + " AND _update_time>'" + DateUtil.getAM3() + "'";
        setupCheckinStatus(list, sql, map);
        return list;
    }

    /**
     * Marks roster entries as attended from the first matching check-in row, and reports that
     * row's ids through map under "checkid" and "appcheckId"; both are 0 when no row matches.
     * Entities not found keep their current status. On an exception the cursor is closed and the
     * error is dropped, while map and statuses keep whatever was set before it.
     */
    private void setupCheckinStatus(ArrayList<SimpleMemberEntity> memberList, String sql, HashMap<String, Integer> map) {
        open();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() > 0) {
                boolean isLocalMode = false;
                // Only the first row is read. saveCheckedCourse deletes a team's earlier rows
                // before it inserts, so normally there is just one.
                cursor.moveToFirst();
                String members = cursor.getString(cursor.getColumnIndex("_attend_id"));
                map.put("checkid", cursor.getInt(cursor.getColumnIndex("_check_id")));
                map.put("appcheckId", cursor.getInt(cursor.getColumnIndex("_app_check_id")));
                // An empty server attendee string means the roll call was saved with app ids, so
                // the app string is read instead and matched against appMemberId.
                if (members.equals("")) {
                    members = cursor.getString(cursor.getColumnIndex("_app_attend_id"));
                    isLocalMode = true;
                }

                if (!members.equals("")) {
                    // The stored strings end with a comma, and String.split drops the trailing
                    // empty element, so "4,9," gives the ids "4" and "9".
                    String[] arr = members.split(",");
                    ArrayList<String> ids = new ArrayList<String>();
                    for (String id : arr) {
                        ids.add(id);
                    }
                    for (SimpleMemberEntity entity : memberList) {
                        // In local mode a match on appMemberId sets status 1. Otherwise, or
                        // outside local mode, the server memberId is compared as text.
                        if (isLocalMode && ids.contains(entity.appMemberId + "")) {
                            entity.status = 1;
                            continue;
                        }
                        if (ids.contains(entity.memberId + "")) {
                            entity.status = 1;
                        }
                    }
                }
            } else {
                map.put("checkid", 0);
                map.put("appcheckId", 0);
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
        }
        close();
    }

    /**
     * 删除最近签到过的记录，用于重新点名
     */
    private void delCheckedCourse(int teamId, int appTeamId) {
        // A positive server team id takes precedence. When both ids are 0 or below nothing is
        // deleted. The caller must already have opened db.
        if (teamId > 0) {
            db.delete("t_checkin_courses", "_team_id='" + teamId + "' AND _coach_id='" + coachId + "'", null);
        } else if (appTeamId > 0) {
            db.delete("t_checkin_courses", "_app_team_id='" + appTeamId + "' AND _coach_id='" + coachId + "'", null);
        }
    }

    /**
     *
     * @param teamId    如果teamId>0，表示已同步到了后台
     * @param appTeamId
     * @param entity    签到记录
     */
    private void saveCheckinTimeline(int teamId, int appTeamId, CheckHistoryEntity entity) {
        // Keeps one timeline entry per check by deleting any entry with the same team and check id
        // before inserting the new one. Each id is chosen server id first. When both team ids are
        // 0 or below nothing is deleted. The connection is left open for the caller.
        open();
        if (teamId > 0) {
            String sql = "_team_id='" + teamId + "' AND _coach_id='" + coachId + "'";
            if (entity.teamCheckId > 0) {
                sql += " AND _check_id='" + entity.teamCheckId + "'";
            } else {
                sql += " AND _app_check_id='" + entity.appCheckId + "'";
            }
            db.delete("t_checkin_timeline", sql, null);
        } else if (appTeamId > 0) {
            String sql = "_app_team_id='" + appTeamId + "' AND _coach_id='" + coachId + "'";
            if (entity.teamCheckId > 0) {
                sql += " AND _check_id='" + entity.teamCheckId + "'";
            } else {
                sql += " AND _app_check_id='" + entity.appCheckId + "'";
            }
            db.delete("t_checkin_timeline", sql, null);
        }
        // Both id pairs are written as given, zeros included, so the entry can later be matched by
        // either id.
        ContentValues contentValues = new ContentValues();
        contentValues.put("_coach_id", coachId);
        contentValues.put("_team_id", teamId);
        contentValues.put("_app_team_id", appTeamId);
        contentValues.put("_absence_num", entity.absentNum);
        contentValues.put("_attend_num", entity.attendNum);
        contentValues.put("_app_check_id", entity.appCheckId);
        contentValues.put("_check_id", entity.teamCheckId);
        contentValues.put("_address", entity.address);
        contentValues.put("_update_time", entity.createTime);
        db.insert("t_checkin_timeline", null, contentValues);
    }

    /**
     * 读取签到记录
     */
    private ArrayList<CheckHistoryEntity> loadCheckinTimeline(int teamId, int appTeamId) {
        // Builds history entries from this coach's t_checkin_courses rows for one team. The team
        // is chosen by server team id when that id is above 0, else by app team id. Address is set
        // to an empty string. It returns null when no row matches or reading fails.
        open();
        ArrayList<CheckHistoryEntity> list = null;
        String sql = "select * from t_checkin_courses where _coach_id=" + coachId;
        if (teamId > 0) {
            sql += " AND _team_id=" + teamId;
        } else {
            sql += " AND _app_team_id=" + appTeamId;
        }
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() > 0) {
                list = new ArrayList<CheckHistoryEntity>();
                while (cursor.moveToNext()) {
                    CheckHistoryEntity entity = new CheckHistoryEntity();
                    entity.absentNum = cursor.getInt(cursor.getColumnIndex("_absence_num"));
                    entity.attendNum = cursor.getInt(cursor.getColumnIndex("_attend_num"));
                    entity.address = "";
                    entity.createTime = cursor.getString(cursor.getColumnIndex("_update_time"));
                    entity.appCheckId = cursor.getInt(cursor.getColumnIndex("_app_check_id"));
                    entity.teamCheckId = cursor.getInt(cursor.getColumnIndex("_check_id"));
                    list.add(entity);
                }
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            list = null;
        }
        close();
        return list;
    }

    /**
     * 更新签到记录
     */
    private void saveCheckedHistory(int teamId, ArrayList<CheckHistoryEntity> list) {
        // Replaces a team's timeline with the given history in one transaction. Every entry of
        // that server team for this coach is deleted, then each entity is inserted with app team
        // id 0 and its own check ids, counts, address and time.
        open();
        db.beginTransaction();
        db.delete("t_checkin_timeline", "_team_id='" + teamId + "' AND _coach_id='" + coachId + "'", null);
        for (CheckHistoryEntity entity : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_team_id", teamId);
            contentValues.put("_coach_id", coachId);
            contentValues.put("_app_team_id", 0);
            contentValues.put("_check_id", entity.teamCheckId);
            contentValues.put("_app_check_id", entity.appCheckId);
            contentValues.put("_attend_num", entity.attendNum);
            contentValues.put("_absence_num", entity.absentNum);
            contentValues.put("_address", entity.address);
            contentValues.put("_update_time", entity.createTime);
            db.insert("t_checkin_timeline", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    /**
     * 读取课程考勤签到
     */
    private CheckHistoryResp loadCheckinHistory(int teamId) {
        open();
        CheckHistoryResp resp = null;
        close();
        return resp;
    }

}
