/*
 * Serializable course with a title, a price, a campaign id and a list of detail entries.
 */
package com.garremex.checkin.model.campaign;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程详情
 */
public class Course implements Serializable{
    public ArrayList<CourseDetail> courseDetails;
    public String courseTitle;
    public String coursePrice;
    public int campaignId;

    /**
     * The detail list starts empty; title and price stay null.
     */
    public Course() {
        courseDetails = new ArrayList<CourseDetail>();
    }

}
