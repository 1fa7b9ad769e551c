package com.garremex.db;

import java.io.Serializable;

/**
 * Entity mapped to table TABLE__MEMBER (学员).
 */
public class MemberEntity implements Serializable {
    /**
     * Every field is a boxed type, so each column may be null. Unboxing an unset one into an int
     * throws NullPointerException.
     */
    private Long mid;
    private Long svrMid;
    private Long tid;
    private Long svrTid;
    private String memberName;
    private String phoneNum;
    private String avatarUrl;
    private Integer checkNum;
    private Integer lessonNum;
    /**
     * Times and dates are stored as strings exactly as given; this class does no parsing.
     */
    private String createTime;
    private String updateTime;
    private Integer optType;
    private Integer coachId;
    private Integer teamType;
    private Integer status;
    private Integer lessonType;
    private Integer totalLessonNum;
    private String lessonStartTime;
    private String lessonEndTime;
    private Integer gender;
    private String birth;
    private String lessonExpiryTime;
    private String cardName;
    private Integer cardType;
    private Integer alreadyLessonNum;
    private Integer overLessonNum;
    private Integer lessonStatus;

    /**
     * Leaves every field null.
     */
    public MemberEntity() {
    }

    /**
     * Arguments must follow the field order exactly. Neighbours often share a type (four Longs,
     * runs of Integers and Strings), so a swapped pair still compiles and stores values in the
     * wrong columns.
     */
    public MemberEntity(Long mid, Long svrMid, Long tid, Long svrTid, String memberName, String phoneNum, String avatarUrl, Integer checkNum, Integer lessonNum, String createTime, String updateTime, Integer optType, Integer coachId, Integer teamType, Integer status, Integer lessonType, Integer totalLessonNum, String lessonStartTime, String lessonEndTime, Integer gender, String birth, String lessonExpiryTime, String cardName, Integer cardType, Integer alreadyLessonNum, Integer overLessonNum, Integer lessonStatus) {
        this.mid = mid;
        this.svrMid = svrMid;
        this.tid = tid;
        this.svrTid = svrTid;
        this.memberName = memberName;
        this.phoneNum = phoneNum;
        this.avatarUrl = avatarUrl;
        this.checkNum = checkNum;
        this.lessonNum = lessonNum;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.optType = optType;
        this.coachId = coachId;
        this.teamType = teamType;
        this.status = status;
        this.lessonType = lessonType;
        this.totalLessonNum = totalLessonNum;
        this.lessonStartTime = lessonStartTime;
        this.lessonEndTime = lessonEndTime;
        this.gender = gender;
        this.birth = birth;
        this.lessonExpiryTime = lessonExpiryTime;
        this.cardName = cardName;
        this.cardType = cardType;
        this.alreadyLessonNum = alreadyLessonNum;
        this.overLessonNum = overLessonNum;
        this.lessonStatus = lessonStatus;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getSvrMid() {
        return svrMid;
    }

    public void setSvrMid(Long svrMid) {
        this.svrMid = svrMid;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getSvrTid() {
        return svrTid;
    }

    public void setSvrTid(Long svrTid) {
        this.svrTid = svrTid;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Integer getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(Integer checkNum) {
        this.checkNum = checkNum;
    }

    public Integer getLessonNum() {
        return lessonNum;
    }

    public void setLessonNum(Integer lessonNum) {
        this.lessonNum = lessonNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getOptType() {
        return optType;
    }

    public void setOptType(Integer optType) {
        this.optType = optType;
    }

    public Integer getCoachId() {
        return coachId;
    }

    public void setCoachId(Integer coachId) {
        this.coachId = coachId;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public void setTeamType(Integer teamType) {
        this.teamType = teamType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getLessonType() {
        return lessonType;
    }

    public void setLessonType(Integer lessonType) {
        this.lessonType = lessonType;
    }

    public Integer getTotalLessonNum() {
        return totalLessonNum;
    }

    public void setTotalLessonNum(Integer totalLessonNum) {
        this.totalLessonNum = totalLessonNum;
    }

    public String getLessonStartTime() {
        return lessonStartTime;
    }

    public void setLessonStartTime(String lessonStartTime) {
        this.lessonStartTime = lessonStartTime;
    }

    public String getLessonEndTime() {
        return lessonEndTime;
    }

    public void setLessonEndTime(String lessonEndTime) {
        this.lessonEndTime = lessonEndTime;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getLessonExpiryTime() {
        return lessonExpiryTime;
    }

    public void setLessonExpiryTime(String lessonExpiryTime) {
        this.lessonExpiryTime = lessonExpiryTime;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public Integer getAlreadyLessonNum() {
        return alreadyLessonNum;
    }

    public void setAlreadyLessonNum(Integer alreadyLessonNum) {
        this.alreadyLessonNum = alreadyLessonNum;
    }

    public Integer getOverLessonNum() {
        return overLessonNum;
    }

    public void setOverLessonNum(Integer overLessonNum) {
        this.overLessonNum = overLessonNum;
    }

    public Integer getLessonStatus() {
        return lessonStatus;
    }

    public void setLessonStatus(Integer lessonStatus) {
        this.lessonStatus = lessonStatus;
    }

}
