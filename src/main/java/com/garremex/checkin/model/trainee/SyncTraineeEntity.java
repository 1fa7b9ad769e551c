/*
 * One member change for sync, with server and local ids for member and team plus operation
 * details.
 */
package com.garremex.checkin.model.trainee;

public class SyncTraineeEntity {
	public int memberId;// 会员ID
	public String memberName;
	public String phoneNumber;
	public String operationTime;
	public int operationType;
	public int appMemberId;
	public int teamId;
	public int appTeamId;
}
