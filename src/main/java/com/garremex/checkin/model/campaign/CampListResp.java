/*
 * Response holding campaign list rows.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CampListResp extends BaseEntity {
    public ArrayList<CampListEntity> campaignList;
    {
        campaignList = new ArrayList<CampListEntity>();
    }
}
