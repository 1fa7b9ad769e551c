package com.garremex.checkin.model.coachcard;

import com.garremex.checkin.model.BaseEntity;

/**
 * 教练名片：列表里的一张(id、图片)，或生成名片时服务器给的上传key和uptoken
 */
public class CoachCardEntity extends BaseEntity {
	public int id;
	public String imageUrl;
	/**
	 * Filled when the server returns upload credentials. List entries use id and imageUrl.
	 */
	public String key;
	public String uptoken;
}
