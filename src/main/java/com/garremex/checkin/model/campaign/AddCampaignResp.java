/*
 * Response to creating a campaign: two lists of string keys, an upload token string, share
 * content, a short URL and an int flag.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.diary.ShareContentItemEntity;

import java.util.ArrayList;

public class AddCampaignResp extends BaseEntity {

    public ArrayList<String> courseKeys;
    public ArrayList<String> orgKeys;
    public String uptoken;
    public ShareContentItemEntity shareContent;
    public String shortUrl;
    public int flag;

    /**
     * Share content and both key lists are created up front so they are never null; uptoken and
     * shortUrl stay null and flag stays 0 until set.
     */
    public AddCampaignResp() {
        shareContent = new ShareContentItemEntity();
        courseKeys = new ArrayList<String>();
        orgKeys = new ArrayList<String>();
    }

}
