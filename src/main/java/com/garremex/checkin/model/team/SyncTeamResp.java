/*
 * Wraps the team change records in teamDataList, which starts empty.
 */
package com.garremex.checkin.model.team;

import java.util.ArrayList;

public class SyncTeamResp {
	public ArrayList<SyncTeamEntity> teamDataList = new ArrayList<SyncTeamEntity>();
}
