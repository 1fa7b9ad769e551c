package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 驴馆详情返回
 *
 */
public class OrganDetailResp extends BaseEntity {
    /**
     * 驴馆基本信息
     */
    public ArrayList<OrganDetailEntity> organApplyList = new ArrayList<OrganDetailEntity>();

}
