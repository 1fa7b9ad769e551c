package com.garremex.checkin.model.jd;

import com.garremex.checkin.model.BaseEntity;

/**
 * 保存简历的返回，key不为空时需上传头像
 */
public class ResumeResp extends BaseEntity {
    /** 0保存成功 */
    public int flag;
    /**
     * Used together with uptoken for the avatar upload.
     */
    public String key;
    public String uptoken;
}
