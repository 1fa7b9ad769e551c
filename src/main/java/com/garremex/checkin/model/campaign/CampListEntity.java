/*
 * One row of a campaign list: title, times as strings, enrollment count, ownership and campaign
 * ids, status, address, type, payment status and a detail URL, serializable so it can be passed
 * along whole.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class CampListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -3050320284752649138L;
    public String title;
    public String endTime;
    public int enrollNum;
    public String startTime;
    public String createTime;
    public int owned;
    public int campaignId;
    //    "status"：0待开始   1正在进行
    public int status;
    public String address;

    public int type;

//    "payStatus":0//0 未付款 1 付款已生效 2退款中 3已退款
    public int payStatus;
    public String detailUrl;


}
