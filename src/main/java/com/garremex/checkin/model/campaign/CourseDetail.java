/*
 * Serializable course detail: text content plus file name strings for the image, added images,
 * merged images and deleted files.
 */
package com.garremex.checkin.model.campaign;

import java.io.Serializable;

public class CourseDetail implements Serializable {
    public String content;
    public String imageExtFileName;
    public String addImageExtFileName;
    public String mergeImageFileNames;
    public String deleteFileNames;

    /**
     * Every field starts empty, not null.
     */
    public CourseDetail() {
        this.content = "";
        imageExtFileName = "";
        addImageExtFileName = "";
        mergeImageFileNames = "";
        deleteFileNames = "";
    }


    /**
     * 新建时保存课程详情url
     * @param content 课程详情
     * @param mergeImageFileNames 课程详情图片url
     */
    public CourseDetail(String content, String mergeImageFileNames) {
        // Only content and mergeImageFileNames are set here; the other three fields remain null.
        this.content = content;
        this.mergeImageFileNames = mergeImageFileNames;
    }
}
