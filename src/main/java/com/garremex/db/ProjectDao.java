package com.garremex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 运动项目表 t_projects，存于 hupu.db
 */
public class ProjectDao {
    private static final String TABLE = "t_projects";

    private SQLiteDatabase db() {
        SQLiteDatabase db = GarremexDBAdapter.getDBAdapter().open();
        // Runs on every access, so the table exists before any read or write. The column order
        // here fixes the cursor indexes used in query.
        db.execSQL("create table if not exists " + TABLE + " ( " + GarremexDBHelp.KEY_COACH_ID + " INTEGER, _sport_id INTEGER, _name VARCHAR(25))");
        return db;
    }

    public void insert(Project project) {
        ContentValues values = new ContentValues();
        values.put(GarremexDBHelp.KEY_COACH_ID, project.coachId);
        values.put("_sport_id", project.sportId);
        values.put("_name", project.name);
        // No unique key, so inserting the same coach and sport twice stores two rows.
        db().insert(TABLE, null, values);
    }

    public ArrayList<Project> findByCoachId(int coachId) {
        return query(GarremexDBHelp.KEY_COACH_ID + "=?", new String[] { String.valueOf(coachId) });
    }

    public Project find(int coachId, int sportId) {
        ArrayList<Project> list = query(GarremexDBHelp.KEY_COACH_ID + "=? and _sport_id=?",
                new String[] { String.valueOf(coachId), String.valueOf(sportId) });
        // Rows come sorted by _sport_id, so duplicates yield the first one. No match gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<Project> query(String selection, String[] args) {
        ArrayList<Project> list = new ArrayList<Project>();
        // Null columns selects all columns in creation order: coach id 0, sport id 1, name 2.
        Cursor cursor = db().query(TABLE, null, selection, args, null, null, "_sport_id");
        while (cursor.moveToNext()) {
            // The constructor takes (coachId, sportId, name), which matches the column indexes 0,
            // 1 and 2.
            list.add(new Project(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
        }
        cursor.close();
        return list;
    }
}
