/*
 * Maps Diary_Video objects to the DIARY__VIDEO SQLite table for greenDAO. Properties ties each
 * field to a column ordinal, and that order drives bindValues (ordinal + 1 as the bind index) and
 * both readEntity forms (offset + ordinal in the cursor). After an insert the base class calls
 * updateKeyAfterInsert to copy the row id back, and getKey and readKey supply that id from an
 * object or a cursor. Three query helpers build on queryBuilder() to list rows highest id first or
 * find one row by its local or server path.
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

public class Diary_VideoDao extends AbstractDao<Diary_Video, Long> {

    /**
     * createTable and dropTable repeat this literal, so renaming the table means changing all
     * three.
     */
    public static final String TABLENAME = "DIARY__VIDEO";

    /**
     * Properties of entity Diary_Video.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only primary key and maps to the '_id' column; each property's ordinal
         * must match its place in createTable and in the cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property _coach_id = new Property(1, Integer.class, "_coach_id", false, "_COACH_ID");
        public final static Property _local_path = new Property(2, String.class, "_local_path", false, "_LOCAL_PATH");
        public final static Property _server_path = new Property(3, String.class, "_server_path", false, "_SERVER_PATH");
        public final static Property _img_thumbnail = new Property(4, String.class, "_img_thumbnail", false, "_IMG_THUMBNAIL");
        public final static Property _video_desc = new Property(5, String.class, "_video_desc", false,"_VIDEO_DESC");
        public final static Property _video_watermark_url = new Property(6, String.class, "_video_watermark_url", false,"_VIDEO_WATERMARK_URL");
        public final static Property _video_duration = new Property(7, Integer.class, "_video_duration", false, "_VIDEO_DURATION");
        public final static Property _create_time = new Property(8, String.class, "_create_time", false, "_CREATE_TIME");
    }

    public Diary_VideoDao(DaoConfig config) {
        super(config);
    }

    public Diary_VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert with a null id gets a
        // fresh number, which updateKeyAfterInsert then writes into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'DIARY__VIDEO' ("
               +"'_id' INTEGER PRIMARY KEY ,"
               +"'_COACH_ID' INTEGER,"
               +"'_LOCAL_PATH' TEXT,"
               +"'_SERVER_PATH' TEXT,"
               +"'_IMG_THUMBNAIL' TEXT,"
               +"'_VIDEO_DESC' TEXT,"
               +"'_VIDEO_WATERMARK_URL' TEXT,"
               +"'_VIDEO_DURATION' INTEGER,"
               +"'_CREATE_TIME' TEXT);"
               +"");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIARY__VIDEO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Diary_Video entity) {
        // The statement is reused for each entity and null fields are skipped rather than bound,
        // so without clearing, a null field would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: ordinal 0 (id) binds at 1 and ordinal 8 (_create_time) at
            // 9.
            stmt.bindLong(1, id);
        }

		Integer _coach_id = entity.get_coach_id();
		if (_coach_id != null) {
			// The Integer is unboxed and widened to long, as SQLiteStatement has no narrower
			// integer bind call.
			stmt.bindLong(2, _coach_id);
		}

		String _local_path = entity.get_local_path();
		if (_local_path != null) {
			stmt.bindString(3, _local_path);
		}

		String _server_path = entity.get_server_path();
		if (_server_path != null) {
			stmt.bindString(4, _server_path);
		}

		String _img_thumbnail = entity.get_img_thumbnail();
		if (_img_thumbnail != null) {
			stmt.bindString(5, _img_thumbnail);
		}

		String _video_desc = entity.get_video_desc();
		if (_video_desc != null) {
			stmt.bindString(6, _video_desc);
		}

		String _video_watermark_url= entity.get_video_watermark_url();
		if (_video_watermark_url != null) {
			stmt.bindString(7, _video_watermark_url);
		}

		Integer _video_duration = entity.get_video_duration();
		if (_video_duration != null) {
			stmt.bindLong(8, _video_duration);
		}

		String _create_time = entity.get_create_time();
		if (_create_time != null) {
			stmt.bindString(9, _create_time);
		}
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override    
    public Diary_Video readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps an SQL NULL as Java null; with offset 0, column 7 feeds
        // _video_duration.
        Diary_Video entity = new Diary_Video( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // _coach_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // _local_path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),// _server_path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // _img_thumbnail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // _video_desc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // _video_watermark_url
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // _video_duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // _create_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Diary_Video entity, int offset) {
        // Overwrites every mapped field of an existing object, nulls included, but leaves
        // isSelected untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.set_coach_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.set_local_path(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.set_server_path(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.set_img_thumbnail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.set_video_desc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.set_video_watermark_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.set_video_duration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.set_create_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Diary_Video entity, long rowId) {
        // rowId is the value SQLite assigned on insert; writing it back lets the same object be
        // updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Diary_Video entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks this entity as one whose rows may be updated.
        return true;
    }

    /**
     * Returns every row ordered by id descending, so with auto-assigned ids the most recently
     * inserted row comes first; an empty table gives an empty list.
     */
    public List<Diary_Video>  loadAllForFlashBack() {
        QueryBuilder<Diary_Video> sqliteQueryBuilder = queryBuilder();
        sqliteQueryBuilder.orderDesc(Properties.Id);
        List<Diary_Video> sqliteJyDetails = sqliteQueryBuilder.list();
        return sqliteJyDetails;
    }

    public Diary_Video getEntityByLocalName(String name) {
        QueryBuilder<Diary_Video> sqliteQueryBuilder = queryBuilder();
        // Exact match on _LOCAL_PATH; when several rows share the path, the first of an unordered
        // list is returned, and null when none match.
        sqliteQueryBuilder.where(Properties._local_path.eq(name));
        List<Diary_Video> sqliteJyDetails = sqliteQueryBuilder.list();
        return sqliteJyDetails.size()==0?null:sqliteJyDetails.get(0);
    }
    public Diary_Video getEntityByServerName(String name) {
        QueryBuilder<Diary_Video> sqliteQueryBuilder = queryBuilder();
        // Same lookup on _SERVER_PATH, returning the first match or null.
        sqliteQueryBuilder.where(Properties._server_path.eq(name));
        List<Diary_Video> sqliteJyDetails = sqliteQueryBuilder.list();
        return sqliteJyDetails.size()==0?null:sqliteQueryBuilder.list().get(0);
    }
}
