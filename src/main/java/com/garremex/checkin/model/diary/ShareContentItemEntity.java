/*
 * Serializable share payload of title, text, image path and links. It is parsed on its own for
 * request 10112 and nested in the diary responses.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class ShareContentItemEntity extends BaseEntity implements Serializable {
    public String title;
    public String titleUrl;
    public String text;
    public String imagePath;
    public String url;
    public String comment;
    public String site;
    public String siteUrl;
}
