/*
 * Pairs a course detail's text with an image extension file name, both given to the single
 * constructor.
 */
package com.garremex.checkin.model.campaign;

/**
 * 增加课程详情
 */
public class AddCourseDetail {

    public String content;
    public String imageExtFileName;

    public AddCourseDetail(String content, String imageExtFileName) {
        this.content = content;
        this.imageExtFileName = imageExtFileName;
    }
}
