/*
 * Opens the hupu.db SQLite file through SQLiteOpenHelper and, when the file is first created,
 * builds four tables for teams, students, check-in courses and the check-in timeline from SQL
 * strings assembled out of the KEY_ and TABLE_ constants. Each table starts with the coach, team
 * and app team id columns and declares no primary key, so rows are told apart only by SQLite's
 * hidden rowid. onCreate routes each statement through createTable, which runs it and swallows SQL
 * errors. The two tabIsExist forms look a table name up in sqlite_master, one on the helper's own
 * database and one on a database passed in.
 */
package com.garremex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GarremexDBHelp extends SQLiteOpenHelper {
    
    /**
     * Name of the database file in the app's database directory; changing it makes the helper open
     * a different, new file, leaving the old rows unseen.
     */
    public static final String DB_NAME = "hupu.db";
    /** 创建时间  */
    public String           createTime;

    /** 教练Id */
    public static final String KEY_COACH_ID     = "_coach_id";
    /** 打卡id*/
    public static final String KEY_CHECK_ID     = "_check_id";
    /** 总签到人数  */
    public static final String KEY_ATTENDEND_NUM         = "_attend_num";
    
    public  int                attendNum;
    
    /** 总缺勤人数  */
    public static final String KEY_ABSENCE_NUM           = "_absence_num";
    
    public int                 absentNum;
    
    /** 当前打卡该的地址  */
    public static final String KEY_ADDRESS              = "_address";
    
    public String              address;
    
    /** 团队当前Id */
    public static final String KEY_TEAM_ID      = "_team_id";
    /** 当前创建的团队名称*/
    public static final String KEY_TEAM_NAME    = "_team_name";
    /** 当前创建的团队类型*/
    public static final String KEY_TEAM_TYPE    = "_team_type";
    /** 更新时间*/
    public static final String KEY_UPDATE_TIME  = "_update_time";
    /** 团队人数*/
    public static final String KEY_TEAM_NUM     = "_team_num";
    /** 状态 */
    public static final String KEY_TEAM_STATUS      = "_team_status";
    /** 本地数据和,服务器交互的id*/
    public static final String KEY_APP_TEAM_ID      = "_app_team_id";
    /** 操作类型 */
    public static final String KEY_OPERATE_TYPE   = "_operate_type";
    /**打卡Id和本地服务器交互打卡的id   */
    public static final String KEY_APP_CHECK_ID    = "_app_check_id";  
 
    /** 学生当前的id*/
    public static final String KEY_STUDENT_ID      = "_student_id";
    /** 当前创建的学生名字*/
    public static final String KEY_STUDENT_NAME    = "_student_name";
    /** 手机号*/
    public static final String KEY_PHONE   = "_phone";
    /**  学生当前状态 */
    public static final String KEY_STUDENT_STATUS     = "_student_status";
    /** 本地数据和,服务器交互的id*/
    public static final String KEY_APP_STUDENT_ID      = "_app_student_id";
    
    /** 出勤的信息 */
    public static final String KEY_ATTEND_MEMBER_ID   = "_attend_id";
    
    /** 本地出勤的信息  */
    public static final String KEY_APP_ATTEND_MEMBER_ID  = "_app_attend_id";
    
    /**纬度*/
    public static final String KEY_LATI    = "_lati";

    /**经度*/
    public static final String KEY_LONG    = "_long";
    
    /**团队信息表*/
    public static final String TABLE_TEAM = "t_teams";
    /**打卡的历史记录信息表*/
    public static final String TABLE_CHECKIN_HISTORY = "t_checkin_history";
    /**学生的信息表*/
    public static final String TABLE_STUDENTS = "t_students";
    /**打卡信息表*/
    public static final String TABLE_CHECKIN_COURSES = "t_checkin_courses";
    /**签到流水表*/
    public static final String TABLE_CHECKIN_TIMELINE = "t_checkin_timeline";
    
    /**创建团队的信息表 */
    private static final String CREATE_TEAMS = "create table " + TABLE_TEAM + " ( "
                                              +" " + KEY_COACH_ID + "  INTEGER" + ","
                                              +" " + KEY_TEAM_ID + " INTEGER" + "," 
                                              +" " + KEY_APP_TEAM_ID + " INTEGER" + ","
                                              +" " + KEY_TEAM_NAME + "  VARCHAR(25)" + ","
                                              +" " + KEY_TEAM_NUM + "  INTEGER" + ","
                                              +" " + KEY_OPERATE_TYPE + "  INTEGER" + ","
                                              +" " + KEY_UPDATE_TIME + "  VARCHAR(24)" + ","
                                              +" " + KEY_TEAM_STATUS + "  INTEGER" + ") ";
    /** 创建学生的信息表 */
    private static final String CREATE_STUDENTS = "create table " + TABLE_STUDENTS + " ( "
                                              +" " + KEY_COACH_ID + "  INTEGER" + ","
                                              +" " + KEY_TEAM_ID + " INTEGER" + "," 
                                              +" " + KEY_APP_TEAM_ID + " INTEGER" + ","
                                              +" " + KEY_STUDENT_ID + " INTEGER" + ","
                                              +" " + KEY_APP_STUDENT_ID + " INTEGER" + ","
                                              +" " + KEY_STUDENT_NAME + "  VARCHAR(25)" + ","
                                              +" " + KEY_OPERATE_TYPE + "  INTEGER" + ","
                                              +" " + KEY_UPDATE_TIME + "  VARCHAR(24)" + ","
                                              +" " + KEY_STUDENT_STATUS + "  INTEGER" + ","
                                              +" " + KEY_PHONE + " VARCHAR(15)" + " );";
    
    
    /** 创建打卡的信息表 */
    private static final String CREATE_CHECKIN_COURSES = "create table " + TABLE_CHECKIN_COURSES + " ( "
                                              +" " + KEY_COACH_ID + "  INTEGER" + ","
                                              +" " + KEY_TEAM_ID + " INTEGER" + "," 
                                              +" " + KEY_APP_TEAM_ID + " INTEGER" + ","
                                              +" " + KEY_OPERATE_TYPE + "  INTEGER" + ","
                                              +" " + KEY_ATTEND_MEMBER_ID + " VARCHAR(300)" + ","
                                              +" " + KEY_APP_ATTEND_MEMBER_ID + " VARCHAR(300)" + ","
                                              +" " + KEY_CHECK_ID + "  INTEGER" + ","
                                              +" " + KEY_APP_CHECK_ID + "  INTEGER" + ","
                                              +" " + KEY_ATTENDEND_NUM + " INTEGER" + ","
                                              +" " + KEY_ABSENCE_NUM + " INTEGER" + ","
                                              +" " + KEY_UPDATE_TIME + "  VARCHAR(24)" + ","
                                              +" " + KEY_LATI + "  VARCHAR(25)" + ","
                                              +" " + KEY_LONG + " VARCHAR(25)" + " );";
    
    /** 创建打卡流水信息表 */
    private static final String CREATE_CHECKIN_TIMELINE = "create table " + TABLE_CHECKIN_TIMELINE + " ( "
                                              +" " + KEY_COACH_ID + "  INTEGER" + ","
                                              +" " + KEY_TEAM_ID + " INTEGER" + "," 
                                              +" " + KEY_APP_TEAM_ID + " INTEGER" + ","
                                              +" " + KEY_CHECK_ID + " INTEGER" + ","
                                              +" " + KEY_APP_CHECK_ID + "  INTEGER" + ","
                                              +" " + KEY_ATTENDEND_NUM + " INTEGER" + ","
                                              +" " + KEY_ABSENCE_NUM + " INTEGER" + ","
                                              +" " + KEY_UPDATE_TIME + "  VARCHAR(24)" + ","
                                              +" " + KEY_ADDRESS + "  VARCHAR(35)" +");";
    
    /**
     * dbversion goes straight to SQLiteOpenHelper, which opens the file lazily on the first
     * database request and calls onCreate for a new file or onUpgrade when dbversion exceeds the
     * stored version.
     */
    GarremexDBHelp(Context context,int dbversion) {
        super(context, DB_NAME, null, dbversion);
    }

    /**
     * Runs once, inside the helper's own transaction, when the database is first created; the
     * order of the four calls does not matter because no table refers to another.
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, CREATE_TEAMS);
        createTable(db, CREATE_STUDENTS);
        createTable(db, CREATE_CHECKIN_COURSES);
        createTable(db, CREATE_CHECKIN_TIMELINE);
    }
    
    private void createTable(SQLiteDatabase db, String sql) {
        if (!this.tabIsExist(db, sql)) {
            // A failing statement is printed and dropped, so onCreate still goes on to the next
            // table and the helper records the new version even if a table is missing.
            try {
                db.execSQL(sql);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Empty body: raising dbversion only updates the stored version number, and tables keep the
     * layout onCreate gave them.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * 数据库中是否存在某张表
     * @param tabName 表名
     */
     public boolean tabIsExist(String tabName){
         // Opens the helper's database itself, so it is for use after construction and not from
         // inside onCreate, where getReadableDatabase throws because the database is still being
         // opened; a null name returns false at once.
         boolean result = false;
         if(tabName == null){
             return false;
         }
         Cursor cursor = null;
         try {
             SQLiteDatabase db = this.getReadableDatabase();
             // sqlite_master lists every schema object, and filtering on type 'table' skips
             // indexes, views and triggers with the same name.
             String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
             // The name is trimmed and bound as a parameter, and '=' compares with binary
             // collation, so ' t_teams ' matches t_teams after trimming but 'T_TEAMS' does not.
             cursor = db.rawQuery(sql, new String[]{tabName.trim()});
             // count(*) always yields exactly one row, so moveToNext succeeds and the count alone
             // decides; above zero means the table exists.
             if(cursor.moveToNext()){
                 int count = cursor.getInt(0);
                 if(count>0){
                     result = true;
                 }
             }
         } catch (Exception e) {
             // Any failure, including one while opening the database, is printed and reported as
             // false.
             e.printStackTrace();
         }
         return result;
     }
     
     /**
      * Runs the same sqlite_master check on the database it is handed, which makes it callable
      * during onCreate or onUpgrade, where the helper must not reopen itself; a null tabName gives
      * false.
      */
     public boolean tabIsExist(SQLiteDatabase db , String tabName){
         boolean result = false;
         if(tabName == null){
             return false;
         }
         Cursor cursor = null;
         try {
             String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
             cursor = db.rawQuery(sql, new String[]{tabName.trim()});
             if(cursor.moveToNext()){
                 int count = cursor.getInt(0);
                 if(count>0){
                     result = true;
                 }
             }
         } catch (Exception e) {
             // Errors are printed and the method answers false, so a failed query reads the same
             // as a missing table.
             e.printStackTrace();
         }
         return result;
     }
}
