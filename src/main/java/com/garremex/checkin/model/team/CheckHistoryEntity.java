/*
 * Holds one check-in record's summary: where and when it happened, the local and server check ids,
 * and the attended and absent counts.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class CheckHistoryEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -3050320284752649138L;
	public String address; //	地址	更新签到人数
	public String createTime;// : 签到时间
	public int appCheckId;// 本地表id
	public int teamCheckId;// 签到id
	public int attendNum;// 签到人数
	public int absentNum;// 缺席人数

}
