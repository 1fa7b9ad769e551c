/*
 * Maps Org2 objects to rows of the TABLE__ORG table through greenDAO and adds coach-scoped lookup,
 * listing and pruning of those rows. As with the other DAOs, the base class calls bindValues for
 * writes, the readEntity methods for loads and updateKeyAfterInsert after an insert, all depending
 * on the column order given in Properties and createTable. The pruning method deletes a coach's
 * organisations whose ids are not in a given list.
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

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "TABLE__ORG".
*/
public class Table_ORGDao extends AbstractDao<Org2, Long> {

    public static final String TABLENAME = "TABLE__ORG";

    /**
     * Properties of entity Org2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property OrgId = new Property(1, Integer.class, "_org_id", false, "_ORG_ID");
        public final static Property OrgName = new Property(2, String.class, "_org_name", false, "_ORG_NAME");
        public final static Property LogoImage = new Property(3, String.class, "_logo_image", false, "_LOGO_IMAGE");
        public final static Property Status = new Property(4, Integer.class, "_status", false, "_STATUS");
        public final static Property CoachId = new Property(5, Integer.class, "_coach_id", false, "_COACH_ID");
    }

    public Table_ORGDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TABLE__ORG' (" + //
                "'_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'_ORG_ID' INTEGER UNIQUE ," + // 1: orgId
                "'_ORG_NAME' TEXT," + // 2: orgName
                "'_LOGO_IMAGE' TEXT," + // 3: logoImage
                "'_STATUS' INTEGER," + // 4: status
                "'_COACH_ID' INTEGER);"); // 5: coachId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Org2 entity) {
        // Clears values left from the previous use of the cached statement, so a null field is
        // written as NULL and does not inherit the last entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, letting SQLite assign the autoincrement key on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindLong(2, orgId);
        }
 
        String orgName = entity.getOrgName();
        if (orgName != null) {
            stmt.bindString(3, orgName);
        }
 
        String logoImage = entity.getLogoImage();
        if (logoImage != null) {
            stmt.bindString(4, logoImage);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer coachId = entity.getCoachId();
        if (coachId != null) {
            stmt.bindLong(6, coachId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Org2 readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter because getInt and getLong return 0 for NULL; the
        // argument order must match the Org2 constructor and the Properties ordinals.
        Org2 entity = new Org2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // orgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orgName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logoImage
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // coachId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Org2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrgId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOrgName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogoImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCoachId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Org2 entity, long rowId) {
        // _ID is an INTEGER PRIMARY KEY, so the returned rowid is the key and is written back to
        // make the entity usable for later updates.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Org2 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * _ORG_ID is unique across the table, so at most one row can match; the coach condition makes
     * the method return null when that organisation is stored under a different coach.
     */
    public Org2 findByCoachAndOrgId(int coachId, int orgId) {
        QueryBuilder<Org2> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId),
                Properties.OrgId.eq(orgId));
        List<Org2> list = queryBuilder.list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Deletes the coach's rows whose _ORG_ID is not in the organisations list, in one SQL DELETE.
     * For example, with organisations [4, 7] and rows for that coach with org ids 4, 5 and 7, only
     * the row with 5 is removed. A row with NULL _ORG_ID is kept, because NOT IN on NULL is
     * unknown in SQL.
     */
    public void deleteByCoachIdExcept(ArrayList<Integer> organisations, int coachId) {
        QueryBuilder<Org2> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId),
                Properties.OrgId.notIn(organisations));
        DeleteQuery<Org2> bd = queryBuilder.buildDelete();
        if(bd != null){
            // Cached Org2 objects for the deleted rows stay in the session's identity scope.
            bd.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Returns all organisation rows for the coach with no sort order set; no match gives an empty
     * list.
     */
    public List<Org2> listByCoachId(int coachId) {
        QueryBuilder<Org2> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.CoachId.eq(coachId));
        return queryBuilder.list();
    }

}
