package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 用户可下载的日记模板列表
 */
public class DiaryTemplateList extends BaseEntity {
    /** 1有新模板 */
    public int newFlag;
    /**
     * Each entry carries only the template file's URL. The list starts empty rather than null.
     */
    public ArrayList<DiaryTemplateListEntity> diaryTemplateList = new ArrayList<DiaryTemplateListEntity>();

    public static class DiaryTemplateListEntity {
        public String fileNameUrl;
    }
}
