/*
 * Team change record for sync, with server and local ids.
 */
package com.garremex.checkin.model.team;

public class SyncTeamEntity {
	public int teamId;
	public String teamName;
	public int operationType;
	public int appTeamId;
	public String operationTime;
}
