/*
 * Maps TeamTable entities to rows of the TABLE__TEAM SQLite table through greenDAO's AbstractDao,
 * which calls the overridden hooks here to write an entity into a statement, rebuild or refresh
 * one from a cursor row, and copy the generated row id back after an insert. Column positions are
 * fixed in four places: the Property ordinal, the CREATE TABLE column order, the bind index minus
 * one and the cursor offset. Adding or moving a column means editing all four together. The extra
 * query methods build QueryBuilder filters on the server id, the local id, the coach and the
 * optType value 3.
 */
package com.garremex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TABLE__TEAM".
*/
public class Table_TeamDao extends AbstractDao<TeamTable, Long> {

    /**
     * createTable writes the same table name as a literal, so both must change together.
     */
    public static final String TABLENAME = "TABLE__TEAM";

    /**
     * Properties of entity {@link TeamTable}.
     */
    public static class Properties {
    	/**
    	 * Each Property holds its column ordinal, Java type, property name, primary-key flag and
    	 * column name. Only tid is flagged as key, matching the _TID INTEGER PRIMARY KEY column.
    	 */
    	public final static Property tid = new Property(0, Long.class, "_tid", true, "_TID");
    	public final static Property svrTid = new Property(1, Long.class, "_svr_tid", false, "_SVR_TID");
    	public final static Property teamName = new Property(2, String.class, "_team_name", false, "_TEAM_NAME");
    	public final static Property memberNum = new Property(3, Integer.class, "_member_num", false, "_MEMBER_NUM");
    	public final static Property createTime = new Property(4, String.class, "_create_time", false, "_CREATE_TIME");
    	public final static Property updateTime = new Property(5, String.class, "_update_time", false, "_UPDATE_TIME");
    	public final static Property optType = new Property(6, Integer.class, "_opt_type", false, "_OPT_TYPE");
    	public final static Property coachId = new Property(7, Integer.class, "_coach_id", false, "_COACH_ID");
    	public final static Property editable = new Property(8, Integer.class, "_editable", false, "_EDITABLE");
    	public final static Property teamType = new Property(9, Integer.class, "_team_type", false, "_TEAM_TYPE");
    	public final static Property orgName = new Property(10, String.class, "_org_name", false, "_ORG_NAME");
    	public final static Property status = new Property(11, Integer.class, "_status", false, "_STATUS");
    	public final static Property orgId = new Property(12, Integer.class, "_org_id", false, "_ORG_ID");
    	public final static Property monthCheckNum = new Property(13, Integer.class, "_month_check_num", false, "_MONTH_CHECK_NUM");
    	public final static Property lastAttendNum = new Property(14, Integer.class, "_last_attend_num", false, "_LAST_ATTEND_NUM");
    	public final static Property lastTotalCheckNum = new Property(15, Integer.class, "_last_total_check_num", false, "_LAST_TOTAL_CHECK_NUM");
    	public final static Property lastCheckTime = new Property(16, String.class, "_last_check_time", false, "_LAST_CHECK_TIME");
    }

    /**
     * Both arguments go unchanged to AbstractDao; nothing else is set up here.
     */
    public Table_TeamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'TABLE__TEAM'
        // (...). Calling it on an existing table then does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _TID makes SQLite issue ever-increasing row ids that are not reused
        // after deletes. No column has a NOT NULL constraint or a default.
        db.execSQL("CREATE TABLE " + constraint + "'TABLE__TEAM' (" + //
                "'_TID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: tid
                "'_SVR_TID' INTEGER," + // 1: svrTid
                "'_TEAM_NAME' TEXT," + // 2: teamName
                "'_MEMBER_NUM' INTEGER," + // 3: memberNum
                "'_CREATE_TIME' TEXT," + // 4: createTime
                "'_UPDATE_TIME' TEXT," + // 5: updateTime
                "'_OPT_TYPE' INTEGER," + // 6: optType
                "'_COACH_ID' INTEGER," + // 7: coachId
                "'_EDITABLE' INTEGER," + // 8: editable
                "'_TEAM_TYPE' INTEGER," + // 9: teamType
                "'_ORG_NAME' TEXT," + // 10: orgName
                "'_STATUS' INTEGER," + // 11: status
                "'_ORG_ID' INTEGER," + // 12: orgId
                "'_MONTH_CHECK_NUM' INTEGER," + // 13: monthCheckNum
                "'_LAST_ATTEND_NUM' INTEGER," + // 14: lastAttendNum
                "'_LAST_TOTAL_CHECK_NUM' INTEGER," + // 15: lastTotalCheckNum
                "'_LAST_CHECK_TIME' TEXT);"); // 16: lastCheckTime
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeamTable entity) {
        // The statement may be reused across entities, so old bindings are cleared first. A null
        // field is then skipped and its parameter stays NULL instead of keeping an earlier
        // entity's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above the Property ordinal: tid (ordinal 0) goes to
        // parameter 1 and lastCheckTime (ordinal 16) to parameter 17. A null tid leaves _TID NULL,
        // so SQLite assigns a new key on insert.
        Long tid = entity.getTid();
        if (tid != null) {
            stmt.bindLong(1, tid);
        }
 
        Long svrTid = entity.getSvrTid();
        if (svrTid != null) {
            stmt.bindLong(2, svrTid);
        }
 
        String teamName = entity.getTeamName();
        if (teamName != null) {
            stmt.bindString(3, teamName);
        }
 
        Integer memberNum = entity.getMemberNum();
        if (memberNum != null) {
            stmt.bindLong(4, memberNum);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(6, updateTime);
        }
 
        Integer optType = entity.getOptType();
        if (optType != null) {
            stmt.bindLong(7, optType);
        }
 
        Integer coachId = entity.getCoachId();
        if (coachId != null) {
            stmt.bindLong(8, coachId);
        }
 
        Integer editable = entity.getEditable();
        if (editable != null) {
            stmt.bindLong(9, editable);
        }
 
        Integer teamType = entity.getTeamType();
        if (teamType != null) {
            stmt.bindLong(10, teamType);
        }
 
        String orgName = entity.getOrgName();
        if (orgName != null) {
            stmt.bindString(11, orgName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindLong(13, orgId);
        }
 
        Integer monthCheckNum = entity.getMonthCheckNum();
        if (monthCheckNum != null) {
            stmt.bindLong(14, monthCheckNum);
        }
 
        Integer lastAttendNum = entity.getLastAttendNum();
        if (lastAttendNum != null) {
            stmt.bindLong(15, lastAttendNum);
        }
 
        Integer lastTotalCheckNum = entity.getLastTotalCheckNum();
        if (lastTotalCheckNum != null) {
            stmt.bindLong(16, lastTotalCheckNum);
        }
 
        String lastCheckTime = entity.getLastCheckTime();
        if (lastCheckTime != null) {
            stmt.bindString(17, lastCheckTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, so this still works when the table's columns
        // start later in a wider cursor. A NULL _TID yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeamTable readEntity(Cursor cursor, int offset) {
        // The all-fields constructor takes its arguments in column order. Each NULL column becomes
        // a null wrapper rather than 0 or an empty string. With offset 0, a column 3 holding 12
        // gives memberNum 12, and a NULL column 10 gives orgName null.
        TeamTable entity = new TeamTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // svrTid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teamName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // memberNum
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // optType
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // coachId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // editable
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // teamType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // orgName
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // orgId
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // monthCheckNum
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // lastAttendNum
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // lastTotalCheckNum
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // lastCheckTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeamTable entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor form, so a NULL column clears a value set earlier.
        entity.setTid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSvrTid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTeamName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMemberNum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOptType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCoachId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEditable(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTeamType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setOrgName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setOrgId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMonthCheckNum(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLastAttendNum(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLastTotalCheckNum(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setLastCheckTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeamTable entity, long rowId) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the returned row id is the new _TID.
        // Writing it back lets later updates and deletes find the row.
        entity.setTid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TeamTable entity) {
        // A null entity yields a null key instead of throwing, and so does an entity whose tid was
        // never set.
        if(entity != null) {
            return entity.getTid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity type.
        return true;
    }
    
    /**
     * Returns the first row with this server id, or null when none matches. If several rows share
     * a _SVR_TID, no order is given, so SQLite decides which one comes first.
     */
    public TeamTable loadBySvrTid(long svrTid) {
        QueryBuilder<TeamTable> qb = queryBuilder();
        qb.where(Properties.svrTid.eq(svrTid));
        List<TeamTable> result = qb.list();
		return result.size() > 0 ? result.get(0) : null;
    }
    
    /**
     * _TID is unique, so at most one row comes back; null means no such row.
     */
    public TeamTable loadById(long id) {
    	QueryBuilder<TeamTable> qb = queryBuilder();
    	qb.where(Properties.tid.eq(id));
    	List<TeamTable> result = qb.list();
    	return result.size() > 0 ? result.get(0) : null;
    }
    
    /** 查询所有未删除的组*/
    public List<TeamTable> listByCoach(int coachId) {
    	// Successive where calls are joined with AND, so a row must belong to the coach and have
    	// an optType other than 3. In SQL a NULL _OPT_TYPE does not satisfy <> 3, so those rows
    	// are left out too.
    	QueryBuilder<TeamTable> qb = queryBuilder();
    	qb.where(Properties.coachId.eq(coachId));
    	qb.where(Properties.optType.notEq(3));
    	// Newest first by _CREATE_TIME. The column is TEXT, so rows sort by string comparison,
    	// which matches time order only when all values share one fixed-width format.
    	qb.orderDesc(Properties.createTime);
		return qb.list();
    }
    
    /** 查询所有属于机构的组*/
    public List<TeamTable> listByCoachWithOrg(int coachId) {
    	// Uses the same coach and optType filter as listByCoach, plus a non-empty _ORG_NAME. A
    	// NULL org name also fails the <> comparison and is excluded. No order is applied.
    	QueryBuilder<TeamTable> qb = queryBuilder();
    	qb.where(Properties.coachId.eq(coachId));
    	qb.where(Properties.optType.notEq(3));
    	qb.where(Properties.orgName.notEq(""));
		return qb.list();
    }
    
    /** 查询所有已被删除的组*/
    public List<TeamTable> listDeletedByCoach(int coachId) {
    	// For one coach this complements listByCoach, except that rows with a NULL optType appear
    	// in neither list, since = 3 is also false for NULL.
    	QueryBuilder<TeamTable> qb = queryBuilder();
    	qb.where(Properties.coachId.eq(coachId));
    	qb.where(Properties.optType.eq(3));
		return qb.list();
    }

}
