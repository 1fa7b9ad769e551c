package com.garremex.db;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MemberEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class Table_MemberDao$Properties {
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
};
