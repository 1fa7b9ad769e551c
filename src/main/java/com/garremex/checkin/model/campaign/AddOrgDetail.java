/*
 * Holds organization text and an image extension file name, with the same shape as the course
 * variant.
 */
package com.garremex.checkin.model.campaign;

/**
 * 添加机构信息
 */
public class AddOrgDetail {
    public String content;
    public String imageExtFileName;

    /**
     * The no-argument constructor leaves both fields null.
     */
    public AddOrgDetail() {
    }

    public AddOrgDetail(String content, String imageExtFileName) {
        this.content = content;
        this.imageExtFileName = imageExtFileName;
    }
}
