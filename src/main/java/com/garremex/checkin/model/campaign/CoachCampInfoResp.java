/*
 * Response with an enrollment count, share content and a short URL.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.diary.ShareContentItemEntity;

public class CoachCampInfoResp extends BaseEntity {
    public int enrollNum;
    public ShareContentItemEntity shareContent;
    public String shortUrl;

    /**
     * Share content is created up front; shortUrl stays null until set.
     */
    public CoachCampInfoResp() {
        shareContent = new ShareContentItemEntity();
    }

}
