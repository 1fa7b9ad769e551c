/*
 * Serializable organization detail with content and image file name strings; its merge field is
 * the singular mergeImageFileName, unlike the course detail's plural name.
 */
package com.garremex.checkin.model.campaign;

import java.io.Serializable;

public class OrgDetail implements Serializable {
    public String content;
    public String imageExtFileName;
    public String addImageExtFileName;
    public String mergeImageFileName;
    public String deleteFileNames;

    /**
     * All five fields start empty, not null.
     */
    public OrgDetail() {
        this.content = "";
        imageExtFileName = "";
        addImageExtFileName = "";
        mergeImageFileName = "";
        deleteFileNames = "";
    }


    /**
     * 新建时保存机构详情url
     * @param content 机构详情
     * @param mergeImageFileName 机构详情图片url
     */
    public OrgDetail(String content, String mergeImageFileName) {
        // Only content and mergeImageFileName are set; the other three stay null.
        this.content = content;
        this.mergeImageFileName = mergeImageFileName;
    }
}
