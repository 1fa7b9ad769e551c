package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 教练明星数据返回
 * 
 */
public class CoachStarResp extends BaseEntity {

    /**
     * 教练明星数据
     */
    public ArrayList<CoachStarEntity> coachStarList;

}
