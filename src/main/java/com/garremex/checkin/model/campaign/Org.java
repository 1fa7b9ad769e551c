package com.garremex.checkin.model.campaign;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动中的俱乐部信息
 */
public class Org implements Serializable {
    /**
     * Starts as an empty list, not null.
     */
    public ArrayList<OrgDetail> orgDetails;

    public Org() {
        orgDetails = new ArrayList<OrgDetail>();
    }
}
