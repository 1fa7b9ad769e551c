package com.garremex.db;

import java.io.Serializable;

/**
 * Entity mapped to table TABLE__TEAM (班级).
 */
public class TeamTable implements Serializable {
    /**
     * tid is the key that getId returns. svrTid is a separate field and is never read by getId.
     */
    private Long tid;
    private Long svrTid;
    private String teamName;
    private Integer memberNum;
    /**
     * Times are kept as strings exactly as given. This class does no parsing or formatting.
     */
    private String createTime;
    private String updateTime;
    private Integer optType;
    private Integer coachId;
    private Integer editable;
    private Integer teamType;
    private String orgName;
    private Integer status;
    private Integer orgId;
    /**
     * The counters are boxed and stay null until set. Unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer monthCheckNum;
    private Integer lastAttendNum;
    private Integer lastTotalCheckNum;
    private String lastCheckTime;

    public TeamTable() {
    }

    /**
     * Seventeen arguments in field declaration order. Swapping two of the same type compiles
     * silently, so keep them aligned with the fields.
     */
    public TeamTable(Long tid, Long svrTid, String teamName, Integer memberNum, String createTime, String updateTime, Integer optType, Integer coachId, Integer editable, Integer teamType, String orgName, Integer status, Integer orgId, Integer monthCheckNum, Integer lastAttendNum, Integer lastTotalCheckNum, String lastCheckTime) {
        this.tid = tid;
        this.svrTid = svrTid;
        this.teamName = teamName;
        this.memberNum = memberNum;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.optType = optType;
        this.coachId = coachId;
        this.editable = editable;
        this.teamType = teamType;
        this.orgName = orgName;
        this.status = status;
        this.orgId = orgId;
        this.monthCheckNum = monthCheckNum;
        this.lastAttendNum = lastAttendNum;
        this.lastTotalCheckNum = lastTotalCheckNum;
        this.lastCheckTime = lastCheckTime;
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

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Integer getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(Integer memberNum) {
        this.memberNum = memberNum;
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

    public Integer getEditable() {
        return editable;
    }

    public void setEditable(Integer editable) {
        this.editable = editable;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public void setTeamType(Integer teamType) {
        this.teamType = teamType;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Integer getMonthCheckNum() {
        return monthCheckNum;
    }

    public void setMonthCheckNum(Integer monthCheckNum) {
        this.monthCheckNum = monthCheckNum;
    }

    public Integer getLastAttendNum() {
        return lastAttendNum;
    }

    public void setLastAttendNum(Integer lastAttendNum) {
        this.lastAttendNum = lastAttendNum;
    }

    public Integer getLastTotalCheckNum() {
        return lastTotalCheckNum;
    }

    public void setLastTotalCheckNum(Integer lastTotalCheckNum) {
        this.lastTotalCheckNum = lastTotalCheckNum;
    }

    public String getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(String lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    /** 团队短信选人页面使用的名称 */
    public Long getId() {
        // getId, getName and getMemberCount only alias tid, teamName and memberNum. Changing a
        // field changes what these return.
        return tid;
    }

    public String getName() {
        return teamName;
    }

    /**
     * Returns the boxed value. A null memberNum stays null here.
     */
    public Integer getMemberCount() {
        return memberNum;
    }

}
