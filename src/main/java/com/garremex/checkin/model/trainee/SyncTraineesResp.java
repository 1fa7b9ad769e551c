/*
 * Wraps member change records in memberDataList, which starts empty.
 */
package com.garremex.checkin.model.trainee;

import java.util.ArrayList;

public class SyncTraineesResp {
	public ArrayList<SyncTraineeEntity> memberDataList = new ArrayList<SyncTraineeEntity>();
}
