/*
 * One check-in change for sync: the team, attendee ids as strings, coordinates as strings, check
 * ids, and the operation type and time.
 */
package com.garremex.checkin.model.trainee;

public class SyncCheckEntity {
	public int teamId;// 团课ID
	public String attendMemberId;
	public String attendAppMemberId;
	public String latitude;// 坐标
	public String longitude;
	public int teamCheckId;// 签到编号，操作类型是编辑界面的时候需要（Add的时候返回）
	public String operationTime;// 操作时间
	public int operationType;// ：操作类型（0添加、2修改）
	public int appTeamId;// 标识这个data的id，返回给我
	public int appCheckId;
}
