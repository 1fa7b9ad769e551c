package com.garremex.checkin.view.diary;

import com.garremex.checkin.model.diary.GetDiaryDetailResp;

/**
 * 日记编辑页面
 */
public interface DiaryEditView {

    /** 开始加载日记 */
    void onRequestStart();

    /** 新日记：读取草稿 */
    void loadDraft();

    /** 编辑已有日记：显示日记内容 */
    void showDiary(GetDiaryDetailResp data);

    /** 日记的分享地址 */
    void onUrlReceived(String url);
}
