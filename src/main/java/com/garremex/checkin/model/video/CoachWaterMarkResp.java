/*
 * Response holder carrying a list of watermark entries; the list starts empty rather than null, so
 * callers can iterate it at once.
 */
package com.garremex.checkin.model.video;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 
 * 教练水印返回类
 * 
 */
public class CoachWaterMarkResp extends BaseEntity {
	public ArrayList<WaterMarkEntity> WatermarkResponseList = new ArrayList<WaterMarkEntity>();

}
