/*
 * Maps MemberEntity objects to rows of the TABLE__MEMBER SQLite table through greenDAO, and adds
 * finders and a bulk delete keyed on coach, team and server ids. The AbstractDao base class drives
 * the mapping: bindValues copies an entity's fields into a prepared statement for writes, the
 * readEntity methods build or refill an entity from a cursor row, and updateKeyAfterInsert stores
 * the generated key back into the entity. All of them depend on one column order, shared by
 * Properties, createTable, the 1-based bind indices and the 0-based cursor offsets. The query
 * helpers build QueryBuilder conditions from Properties and run them on the session's database.
 */
package com.garremex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "TABLE__MEMBER".
*/
public class Table_MemberDao extends AbstractDao<MemberEntity, Long> {

    /**
     * Must match the table name written into the CREATE TABLE statement in createTable, since both
     * refer to the same table.
     */
    public static final String TABLENAME = "TABLE__MEMBER";

    /**
     * Properties of entity MemberEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position, used as the cursor offset in
         * readEntity; the bind index in bindValues is that position plus one. Only Mid is flagged
         * as the primary key (fourth argument true). Reordering or inserting a property means
         * changing createTable, bindValues and both readEntity methods in step.
         */
        public final static Property Mid = new Property(0, Long.class, "_mid", true, "_MID");
        public final static Property SvrMid = new Property(1, Long.class, "_svr_mid", false, "_SVR_MID");
        public final static Property Tid = new Property(2, Long.class, "_tid", false, "_TID");
        public final static Property SvrTid = new Property(3, Long.class, "_svr_tid", false, "_SVR_TID");
        public final static Property MemberName = new Property(4, String.class, "_member_name", false, "_MEMBER_NAME");
        public final static Property PhoneNum = new Property(5, String.class, "_phone_num", false, "_PHONE_NUM");
        public final static Property AvatarUrl = new Property(6, String.class, "_avatar_url", false, "_AVATAR_URL");
        public final static Property CheckNum = new Property(7, Integer.class, "_check_num", false, "_CHECK_NUM");
        public final static Property LessonNum = new Property(8, Integer.class, "_lesson_num", false, "_LESSON_NUM");
        public final static Property CreateTime = new Property(9, String.class, "_create_time", false, "_CREATE_TIME");
        public final static Property UpdateTime = new Property(10, String.class, "_update_time", false, "_UPDATE_TIME");
        public final static Property OptType = new Property(11, Integer.class, "_opt_type", false, "_OPT_TYPE");
        public final static Property CoachId = new Property(12, Integer.class, "_coach_id", false, "_COACH_ID");
        public final static Property TeamType = new Property(13, Integer.class, "_team_type", false, "_TEAM_TYPE");
        public final static Property Status = new Property(14, Integer.class, "_status", false, "_STATUS");
        public final static Property LessonType = new Property(15, Integer.class, "_lesson_type", false, "_LESSON_TYPE");
        public final static Property TotalLessonNum = new Property(16, Integer.class, "_total_lesson_num", false, "_TOTAL_LESSON_NUM");
        public final static Property LessonStartTime = new Property(17, String.class, "_lesson_start_time", false, "_LESSON_START_TIME");
        public final static Property LessonEndTime = new Property(18, String.class, "_lesson_end_time", false, "_LESSON_END_TIME");
        public final static Property Gender = new Property(19, Integer.class, "_gender", false, "_GENDER");
        public final static Property Birth = new Property(20, String.class, "_birth", false, "_BIRTH");
        public final static Property LessonExpiryTime = new Property(21, String.class, "_lesson_expiry_time", false, "_LESSON_EXPIRY_TIME");
        public final static Property CardName = new Property(22, String.class, "_card_name", false, "_CARD_NAME");
        public final static Property CardType = new Property(23, Integer.class, "_card_type", false, "_CARD_TYPE");
        public final static Property AlreadyLessonNum = new Property(24, Integer.class, "_already_lesson_num", false, "_ALREADY_LESSON_NUM");
        public final static Property OverLessonNum = new Property(25, Integer.class, "_over_lesson_num", false, "_OVER_LESSON_NUM");
        public final static Property LessonStatus = new Property(26, Integer.class, "_lesson_status", false, "_LESSON_STATUS");
    }

    /**
     * The config carries the table metadata and database handle, and the session links this DAO to
     * the others in the same session.
     */
    public Table_MemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing; with false, such a call makes SQLite throw because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _MID is INTEGER PRIMARY KEY AUTOINCREMENT, so it is SQLite's rowid and a new row without
        // a bound key gets a value larger than any used before. No other column has NOT NULL or
        // UNIQUE, so every field may be stored as NULL and duplicates of server ids are allowed.
        db.execSQL("CREATE TABLE " + constraint + "'TABLE__MEMBER' (" + //
                "'_MID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mid
                "'_SVR_MID' INTEGER," + // 1: svrMid
                "'_TID' INTEGER," + // 2: tid
                "'_SVR_TID' INTEGER," + // 3: svrTid
                "'_MEMBER_NAME' TEXT," + // 4: memberName
                "'_PHONE_NUM' TEXT," + // 5: phoneNum
                "'_AVATAR_URL' TEXT," + // 6: avatarUrl
                "'_CHECK_NUM' INTEGER," + // 7: checkNum
                "'_LESSON_NUM' INTEGER," + // 8: lessonNum
                "'_CREATE_TIME' TEXT," + // 9: createTime
                "'_UPDATE_TIME' TEXT," + // 10: updateTime
                "'_OPT_TYPE' INTEGER," + // 11: optType
                "'_COACH_ID' INTEGER," + // 12: coachId
                "'_TEAM_TYPE' INTEGER," + // 13: teamType
                "'_STATUS' INTEGER," + // 14: status
                "'_LESSON_TYPE' INTEGER," + // 15: lessonType
                "'_TOTAL_LESSON_NUM' INTEGER," + // 16: totalLessonNum
                "'_LESSON_START_TIME' TEXT," + // 17: lessonStartTime
                "'_LESSON_END_TIME' TEXT," + // 18: lessonEndTime
                "'_GENDER' INTEGER," + // 19: gender
                "'_BIRTH' TEXT," + // 20: birth
                "'_LESSON_EXPIRY_TIME' TEXT," + // 21: lessonExpiryTime
                "'_CARD_NAME' TEXT," + // 22: cardName
                "'_CARD_TYPE' INTEGER," + // 23: cardType
                "'_ALREADY_LESSON_NUM' INTEGER," + // 24: alreadyLessonNum
                "'_OVER_LESSON_NUM' INTEGER," + // 25: overLessonNum
                "'_LESSON_STATUS' INTEGER);"); // 26: lessonStatus
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberEntity entity) {
        // The base class reuses compiled statements across calls, and SQLite keeps bindings until
        // they are cleared; without this, a null field would silently take the previous entity's
        // value instead of NULL.
        stmt.clearBindings();
 
        // A null mid leaves parameter 1 unbound, so it is inserted as NULL and SQLite assigns the
        // autoincrement key, which updateKeyAfterInsert then copies back into the entity.
        Long mid = entity.getMid();
        if (mid != null) {
            // Statement parameters are 1-based while Property ordinals are 0-based, so column n is
            // bound at n + 1; here ordinal 0 goes to parameter 1, and lessonStatus at ordinal 26
            // goes to parameter 27.
            stmt.bindLong(1, mid);
        }
 
        Long svrMid = entity.getSvrMid();
        if (svrMid != null) {
            stmt.bindLong(2, svrMid);
        }
 
        Long tid = entity.getTid();
        if (tid != null) {
            stmt.bindLong(3, tid);
        }
 
        Long svrTid = entity.getSvrTid();
        if (svrTid != null) {
            stmt.bindLong(4, svrTid);
        }
 
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(5, memberName);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(6, phoneNum);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(7, avatarUrl);
        }
 
        Integer checkNum = entity.getCheckNum();
        if (checkNum != null) {
            // Integer fields are unboxed and widened to long for bindLong, since SQLite stores all
            // integers as 64-bit; readEntity narrows them back with getInt.
            stmt.bindLong(8, checkNum);
        }
 
        Integer lessonNum = entity.getLessonNum();
        if (lessonNum != null) {
            stmt.bindLong(9, lessonNum);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(11, updateTime);
        }
 
        Integer optType = entity.getOptType();
        if (optType != null) {
            stmt.bindLong(12, optType);
        }
 
        Integer coachId = entity.getCoachId();
        if (coachId != null) {
            stmt.bindLong(13, coachId);
        }
 
        Integer teamType = entity.getTeamType();
        if (teamType != null) {
            stmt.bindLong(14, teamType);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }
 
        Integer lessonType = entity.getLessonType();
        if (lessonType != null) {
            stmt.bindLong(16, lessonType);
        }
 
        Integer totalLessonNum = entity.getTotalLessonNum();
        if (totalLessonNum != null) {
            stmt.bindLong(17, totalLessonNum);
        }
 
        String lessonStartTime = entity.getLessonStartTime();
        if (lessonStartTime != null) {
            stmt.bindString(18, lessonStartTime);
        }
 
        String lessonEndTime = entity.getLessonEndTime();
        if (lessonEndTime != null) {
            stmt.bindString(19, lessonEndTime);
        }
 
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(20, gender);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(21, birth);
        }
 
        String lessonExpiryTime = entity.getLessonExpiryTime();
        if (lessonExpiryTime != null) {
            stmt.bindString(22, lessonExpiryTime);
        }
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(23, cardName);
        }
 
        Integer cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindLong(24, cardType);
        }
 
        Integer alreadyLessonNum = entity.getAlreadyLessonNum();
        if (alreadyLessonNum != null) {
            stmt.bindLong(25, alreadyLessonNum);
        }
 
        Integer overLessonNum = entity.getOverLessonNum();
        if (overLessonNum != null) {
            stmt.bindLong(26, overLessonNum);
        }
 
        Integer lessonStatus = entity.getLessonStatus();
        if (lessonStatus != null) {
            stmt.bindLong(27, lessonStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this table's columns start partway along a wider
        // cursor row, such as in a join; a NULL key column yields null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberEntity readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getLong and getInt return 0 for NULL,
        // which would turn a missing value into a real zero. The argument order must match the
        // MemberEntity constructor, which follows the Properties ordinals.
        MemberEntity entity = new MemberEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // svrMid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // tid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // svrTid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // memberName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phoneNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatarUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // checkNum
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // lessonNum
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // createTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // updateTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // optType
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // coachId
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // teamType
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // lessonType
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // totalLessonNum
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // lessonStartTime
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // lessonEndTime
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // gender
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // birth
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // lessonExpiryTime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // cardName
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // cardType
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // alreadyLessonNum
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // overLessonNum
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26) // lessonStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberEntity entity, int offset) {
        // Refills an existing entity in place with the same null handling as the constructing
        // readEntity, so an object already held elsewhere sees the current row values.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSvrMid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSvrTid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMemberName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhoneNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatarUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCheckNum(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLessonNum(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOptType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCoachId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setTeamType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLessonType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setTotalLessonNum(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setLessonStartTime(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLessonEndTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setGender(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setBirth(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLessonExpiryTime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCardName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCardType(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setAlreadyLessonNum(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setOverLessonNum(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setLessonStatus(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MemberEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the rowid returned by the insert is the key itself, so
        // storing it in mid lets later updates and deletes on this entity find its row.
        entity.setMid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberEntity entity) {
        // A null entity gives a null key rather than an exception; an entity not yet inserted also
        // gives null because its mid is unset.
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, telling the base class that entities of this type may be updated and
        // refreshed in place.
        return true;
    }
    
    /** Members of a coach and team that are not marked with operation type 3, newest first. */
    public List<MemberEntity> listActiveByCoachAndTid(int coachId, long _svrTid) {
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        // The conditions are joined with AND, and the _svrTid argument is compared with the _TID
        // column, not _SVR_TID. Because SQL treats NULL <> 3 as unknown, rows whose _OPT_TYPE is
        // NULL are excluded along with those equal to 3.
        queryBuilder.where(Properties.CoachId.eq(coachId), Properties.Tid.eq(_svrTid),
                Properties.OptType.notEq(3));
        // Mid grows with each insert under AUTOINCREMENT, so descending Mid puts the most recently
        // inserted rows first.
        queryBuilder.orderDesc(Properties.Mid);
        return queryBuilder.list();
    }

    /**
     * Same filter as listActiveByCoachAndTid, including the _TID comparison and the exclusion of
     * NULL _OPT_TYPE, but sorted by _AVATAR_URL text in descending order.
     */
    public List<MemberEntity> listActiveByCoachAndTidSortedByAvatar(int coachId, long _svrTid) {
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId), Properties.Tid.eq(_svrTid),
                Properties.OptType.notEq(3));
        // SQLite treats NULL as smaller than any text, so in descending order members without an
        // avatar URL come after all the others.
        queryBuilder.orderDesc(Properties.AvatarUrl);
        return queryBuilder.list();
    }

    /**
     * Looks up a row by its local primary key; since _MID is the primary key the list holds at
     * most one entity, and an unknown id returns null rather than throwing.
     */
    public MemberEntity findById(long _mid) {
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.Mid.eq(_mid));
        List<MemberEntity> list = queryBuilder.list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns every row for the coach whatever its operation type or team, in the order SQLite
     * returns them since no sort is set; no match gives an empty list.
     */
    public List<MemberEntity> listByCoachId(int coachId) {
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId));
        return queryBuilder.list();
    }

    /**
     * The reverse of the operation-type filter in the list methods: only rows whose _OPT_TYPE
     * equals 3 are returned, and rows with NULL there are left out.
     */
    public List<MemberEntity> listTypeThreeByCoachId(int coachId) {
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId), Properties.OptType.eq(3));
        return queryBuilder.list();
    }
    
    /**
     * Deletes every row matching the coach and the _TID column in one SQL DELETE, without loading
     * the entities first.
     */
    public void deleteByCoachAndTid(int coachId, long _svrTid){
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId), Properties.Tid.eq(_svrTid));
        DeleteQuery<MemberEntity> bd = queryBuilder.buildDelete();
        if(bd != null){
            // Entities already loaded and cached by the session stay in its identity scope after
            // their rows are removed, so a later lookup that goes through that cache can still
            // return them.
            bd.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * _SVR_MID has no UNIQUE constraint, so several rows may match; the first one the query
     * returns is used, and no match gives null.
     */
    public MemberEntity findBySvrMid(long _svrMid) {
        QueryBuilder<MemberEntity> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.SvrMid.eq(_svrMid));
        List<MemberEntity> list = queryBuilder.list();
        return list.size() > 0 ? list.get(0) : null;
    }

}
