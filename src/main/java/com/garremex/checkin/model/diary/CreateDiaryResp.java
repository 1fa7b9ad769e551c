/*
 * Result of requests 10037 and 10038. It carries the new diary id, an upload token and the upload
 * key list. keys and shareContent start non-null.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CreateDiaryResp extends BaseEntity{
    public int diaryId;
    public int flag;// 0草稿 1发布
    public String uptoken; // 上传token
    public ArrayList<String> keys = new ArrayList<String>(); // 上传文件名称列表
    public ShareContentItemEntity shareContent = new ShareContentItemEntity();
}
