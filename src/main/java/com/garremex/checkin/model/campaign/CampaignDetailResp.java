/*
 * Response describing one campaign: title, times, contact details, up to five numbered course
 * slots, organization content and a list of locations. Each slot pairs an id, a title and a price
 * with a list of content blocks.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 活动详情回复
 */
public class CampaignDetailResp extends BaseEntity {

    public String title;
    public String startTime;
    public String endTime;
    public String createTime;
    public String enrollPerson;
    public String contactPerson;
    public String contactPhoneNumber;
    //    "contactInfoType": "phoneNumber",//wx:微信    phoneNumber:手机号
    public String contactInfoType;
    public int campaignId;
    public int type;
    public String deadlineTime;
    public String limitPersonNumber;
    public int showOrgSwitch;
    public int courseDetailId1;
    public String courseTitle1;
    public String coursePrice1;
    /**
     * Within this class, Course means the nested class below, which shadows the package-level
     * Course: each block is text plus a list of image strings.
     */
    public ArrayList<Course> course1;

    public int courseDetailId2;
    public String courseTitle2;
    public String coursePrice2;
    public ArrayList<Course> course2;

    public int courseDetailId3;
    public String courseTitle3;
    public String coursePrice3;
    public ArrayList<Course> course3;

    public int courseDetailId4;
    public String courseTitle4;
    public String coursePrice4;
    public ArrayList<Course> course4;

    public int courseDetailId5;
    public String courseTitle5;
    public String coursePrice5;
    public ArrayList<Course> course5;

    /**
     * Neither this object nor any list here is created, so each stays null until filled.
     */
    public OrgResponseEntity orgResponse;
    public ArrayList<AreaLocation> areaList;

    /**
     * Nested type shared by the five course slots and the organization content.
     */
    public static class Course {
        public String content;
        public ArrayList<String> imageList;
    }

    public static class OrgResponseEntity {
        public ArrayList<Course> contentList;
    }

}
