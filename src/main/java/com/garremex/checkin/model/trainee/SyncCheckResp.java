/*
 * Wraps check change records in checkDataList, which starts empty.
 */
package com.garremex.checkin.model.trainee;

import java.util.ArrayList;

public class SyncCheckResp {
	public ArrayList<SyncCheckEntity> checkDataList = new ArrayList<SyncCheckEntity>();
}
