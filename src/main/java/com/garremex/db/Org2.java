package com.garremex.db;

import java.io.Serializable;

/**
 * Entity mapped to table TABLE__ORG (教练所在的机构).
 */
public class Org2 implements Serializable {
    /**
     * id is the row key and orgId is a separate value; both are boxed, so either may be null until
     * set.
     */
    private Long id;
    private Integer orgId;
    private String orgName;
    private String logoImage;
    private Integer status;
    private Integer coachId;

    public Org2() {
    }

    /**
     * Arguments follow field declaration order, and any of them may be null.
     */
    public Org2(Long id, Integer orgId, String orgName, String logoImage, Integer status, Integer coachId) {
        this.id = id;
        this.orgId = orgId;
        this.orgName = orgName;
        this.logoImage = logoImage;
        this.status = status;
        this.coachId = coachId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCoachId() {
        return coachId;
    }

    public void setCoachId(Integer coachId) {
        this.coachId = coachId;
    }

}
