package com.garremex.checkin.model.jd;

import com.garremex.db.Project;

import java.util.ArrayList;

/**
 * 保存简历的请求信息
 */
public class ResumeReq {
    public int resumeId;
    public String name = "";
    /** -1未选 */
    public int gender = -1;
    public String phoneNumber = "";
    public String birth = "";
    /**
     * One area code here, unlike the separate provinceCode and cityCode in ResumeDetailResp.
     */
    public String areaCode = "";
    public String jobPosition = "";
    /** 选项下标，-1未选 */
    public int salary = -1;
    public int educationBg;
    public String selfIntroduction = "";
    public String avatarUrlExt;
    /**
     * Sent as Project objects, whereas ResumeDetailResp returns the sport items as a
     * comma-separated id string.
     */
    public ArrayList<Project> sportItemIds = new ArrayList<Project>();
    public ArrayList<Resume> workExperiences = new ArrayList<Resume>();
}
