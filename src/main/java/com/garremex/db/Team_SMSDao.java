package com.garremex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for TEAM__SMS, with a Long key mapped to the _id column.
 */
public class Team_SMSDao extends AbstractDao<Team_SMS, Long> {

    public static final String TABLENAME = "TEAM__SMS";

    /**
     * Properties of entity Team_SMS.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset read in readEntity and the bind index minus one in
         * bindValues. Reordering requires changing all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property _coach_id = new Property(1, Integer.class, "_coach_id", false, "_COACH_ID");
        public final static Property _team_id = new Property(2, Integer.class, "_team_id", false, "_TEAM_ID");
        public final static Property _content = new Property(3, String.class, "_content", false, "_CONTENT");
        public final static Property _create_time = new Property(4, String.class, "_create_time", false, "_CREATE_TIME");
    }

    public Team_SMSDao(DaoConfig config) {
        super(config);
    }

    public Team_SMSDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted with a null id gets
        // an assigned key.
        db.execSQL("CREATE TABLE " + constraint + "'TEAM__SMS' ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'_COACH_ID' INTEGER,"
                + "'_TEAM_ID' INTEGER,"
                + "'_CONTENT' TEXT,"
                + "'_CREATE_TIME' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEAM__SMS'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Team_SMS entity) {
        // The statement is reused. Clearing means a null field leaves its slot unbound (NULL)
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so the bind index is the property ordinal plus one.
            stmt.bindLong(1, id);
        }
        Integer _coach_id = entity.get_coach_id();
        if (_coach_id != null) {
            stmt.bindLong(2, _coach_id);
        }
        Integer _team_id = entity.get_team_id();
        if (_team_id != null) {
            stmt.bindLong(3, _team_id);
        }
        String _content = entity.get_content();
        if (_content != null) {
            stmt.bindString(4, _content);
        }
        String _create_time = entity.get_create_time();
        if (_create_time != null) {
            stmt.bindString(5, _create_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. The key is its first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Team_SMS readEntity(Cursor cursor, int offset) {
        return new Team_SMS(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // _coach_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // _team_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // _content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // _create_time
        );
    }

    @Override
    public void readEntity(Cursor cursor, Team_SMS entity, int offset) {
        // Refreshes an existing instance in place. Null columns overwrite fields with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.set_coach_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.set_team_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.set_content(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.set_create_time(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Team_SMS entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Team_SMS entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
