package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

/**
 * 教练明星数据实体模型
 * 
 */
public class CoachStarEntity extends BaseEntity {
    /**
     * 教练明星图片ID
     */
    public int id;

    /**
     * 教练明星图片全路径
     */
    public String imagePath;

    /**
     * 教练明星跳转WEB链接地址
     */
    public String imageUrl;

}
