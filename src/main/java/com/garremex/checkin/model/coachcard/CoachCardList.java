package com.garremex.checkin.model.coachcard;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 教练的名片列表(一页)
 */
public class CoachCardList extends BaseEntity {
	/**
	 * Starts as an empty list, so a page with no cards iterates zero times.
	 */
	public ArrayList<CoachCardEntity> list = new ArrayList<CoachCardEntity>();
}
