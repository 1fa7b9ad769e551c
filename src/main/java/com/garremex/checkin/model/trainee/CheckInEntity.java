package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

public class CheckInEntity extends BaseEntity {
	/**
	 * Text fields start as empty strings rather than null until overwritten.
	 */
	public String address = "";//	地址	更新签到人数
	public String createTime = "";// : 签到时间
	public int doNum;//: 是第几次 
	public int teamId;//:	团课ID，获取某教员下学员签到信息时，最上面显示的
	public String name = "";//	团课名称	某教员下学员的签到
	public int type;// 团课类型（0系教员、1为黑卡用户、2为信用卡用户，3为游泳）
	public int status;// 状态（0正常、1过期）
}
