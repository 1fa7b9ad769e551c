/*
 * Wraps a list of SimpleRedPackageEntity transactions that starts empty rather than null.
 */
package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class GetMsgListResp extends BaseEntity {

	public ArrayList<SimpleRedPackageEntity> transactionList = new ArrayList<SimpleRedPackageEntity>();
}
