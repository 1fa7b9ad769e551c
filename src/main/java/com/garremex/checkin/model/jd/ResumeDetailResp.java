package com.garremex.checkin.model.jd;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 简历详情
 */
public class ResumeDetailResp extends BaseEntity {
    public int resumeId;
    public String name = "";
    public int gender;
    public String phoneNumber = "";
    public String birth;
    /**
     * The response gives province and city as two codes, while ResumeReq sends a single areaCode.
     */
    public String provinceCode;
    public String cityCode;
    public String jobPosition;
    public int salary;
    public int educationBg;
    public String selfIntroduction;
    public String avatarUrl = "";
    /** 逗号分隔的运动项目id */
    public String sportItemIds = "";
    /**
     * Starts empty, so a resume with no work history has an empty list rather than null.
     */
    public ArrayList<Resume> workExperienceList = new ArrayList<Resume>();
}
