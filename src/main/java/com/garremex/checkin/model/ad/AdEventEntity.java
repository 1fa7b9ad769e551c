/*
 * Serializable record for one ad event: a numeric id, a start time kept as text, and an image's
 * name and URL.
 */
package com.garremex.checkin.model.ad;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class AdEventEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -3050320284752649138L;

    public int id;
    public String startTime;
    public String imageName;
    public String imageUrl;

}
