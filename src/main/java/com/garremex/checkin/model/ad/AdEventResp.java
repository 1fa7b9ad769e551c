/*
 * Response wrapper that holds the ad events as a list.
 */
package com.garremex.checkin.model.ad;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class AdEventResp extends BaseEntity {

    public ArrayList<AdEventEntity> adEventList;

    /**
     * Starts with an empty list, so callers can iterate or add before any event arrives.
     */
    public AdEventResp() {
        adEventList = new ArrayList<AdEventEntity>();
    }
}
