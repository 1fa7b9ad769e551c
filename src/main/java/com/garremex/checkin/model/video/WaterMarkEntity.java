/*
 * Plain data holder for one watermark entry: three image strings and a short name, all public and
 * unset by default.
 */
package com.garremex.checkin.model.video;

import com.garremex.checkin.model.BaseEntity;

/**
 * 
 * 教练水印保存类
 * 
 */
public class WaterMarkEntity extends BaseEntity {
	public String		diaryWaterImage;
	public String		logoImage;
	public String		shortName;
	public String		videoWaterImage;
}
