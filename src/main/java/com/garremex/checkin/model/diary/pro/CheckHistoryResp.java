/*
 * Serializable record of one check, with a numeric id and name, organName and createTime strings.
 */
package com.garremex.checkin.model.diary.pro;

import java.io.Serializable;

public class CheckHistoryResp implements Serializable {

	public int id;
	public String name;
	public String organName;
	public String createTime;
}
