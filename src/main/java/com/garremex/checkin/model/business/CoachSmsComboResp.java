/*
 * Response holding a list of combo records, each with an id, a product code, a creation time and a
 * status string.
 */
package com.garremex.checkin.model.business;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CoachSmsComboResp extends BaseEntity {

    /**
     * Not initialized here, so it stays null until assigned.
     */
    public ArrayList<CoachSmsComboListEntity> coachSmsComboList;

    public static class CoachSmsComboListEntity {
        public int id;
        public String productCode;
        public String createTime;
        public String status;
    }
}
