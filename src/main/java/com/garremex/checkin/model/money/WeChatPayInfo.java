package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

/**
 * 微信支付下单结果：调起微信支付所需的参数和订单号
 */
public class WeChatPayInfo extends BaseEntity {
	public String orderNo;
	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	/**
	 * Named packagee because package is a Java keyword. It holds the pay request's package
	 * parameter.
	 */
	public String packagee;
	public String sign;
}
