package com.garremex.checkin.model.diary;

import java.io.Serializable;

/**
 * 日记中的一段：文字和图片（多张图片以逗号分隔）
 */
public class SimpleDiaryItemEntity implements Serializable {
    public String content = "";
    /**
     * An empty string means the section has no image.
     */
    public String imageUrl = "";
}
