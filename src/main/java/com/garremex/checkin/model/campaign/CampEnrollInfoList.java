/*
 * Turns a JSON array of enrollment records into a list.
 */
package com.garremex.checkin.model.campaign;

import com.alibaba.fastjson.JSON;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CampEnrollInfoList extends BaseEntity {
    public ArrayList<CampEnrollInfoEntity> list = new ArrayList<CampEnrollInfoEntity>();//报名用户集合

    /**
     * Override this method if you want to parse JSONString.
     */
    @Override
    public void paser(String JSONString) throws Exception {
        // The parent parse runs first. After it, fastjson's parseArray replaces the list field
        // outright, so the input must be a JSON array of enrollment objects and the starting empty
        // list is thrown away.
        super.paser(JSONString);
        list = (ArrayList<CampEnrollInfoEntity>) JSON.parseArray(JSONString, CampEnrollInfoEntity.class);

    }
}
