/*
 * Request model for creating or editing a campaign: campaign fields kept as strings, lists of
 * locations and courses, a set of contact info types, and an Org object.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 创建活动请求
 */
public class CampaignEntity extends BaseEntity {

    public int coachId;

    /**
     * 活动id  大于0，修改
     */
    public int campaignId;

    public String type;
    public String title;
    public String endTime;
    public String startTime;
    public String enrollPerson;

    public String createTime;

    public String deadlineTime;
    public String limitPersonNumber;
    public String contactPerson;
    public ArrayList<AreaLocation> areaList;
    public ArrayList<Course> courseList;

    public String contactPhoneNumber;
    /**
     * A HashSet, so adding the same type twice keeps a single entry.
     */
    public HashSet<Integer> contactInfoType;
    public Org orgResponse;
    public int showOrgSwitch;

    /**
     * Every string starts empty and every collection non-null. The area and course lists each get
     * one blank entry and the contact set gets 1 and 2, so a new request already holds one
     * location and one course. type stays null; coachId and campaignId stay 0.
     */
    public CampaignEntity() {
        this.title = "";
        endTime = "";
        startTime = "";
        enrollPerson = "";
        createTime = "";
        deadlineTime = "";
        limitPersonNumber = "";
        contactPerson = "";
        areaList = new ArrayList<AreaLocation>();
        courseList = new ArrayList<Course>();
        contactPhoneNumber = "";
        contactInfoType = new HashSet<Integer>();
        orgResponse = new Org();
        areaList.add(new AreaLocation());
        courseList.add(new Course());
        contactInfoType.add(1);
        contactInfoType.add(2);
    }
}
