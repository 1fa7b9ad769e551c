package com.garremex.db;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link TeamTable}.
 */
public class Table_TeamDao$Properties {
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
