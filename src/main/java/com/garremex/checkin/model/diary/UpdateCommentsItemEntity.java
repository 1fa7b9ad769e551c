/*
 * One comment edit keyed by commentId, with text, members, video and image fields plus delete
 * flags. content and imageExtFileName default to empty strings, while memberIdList starts null.
 */
package com.garremex.checkin.model.diary;

import java.util.ArrayList;

public class UpdateCommentsItemEntity{
    public int commentId;
    public String content = "";// 文字内容
    public ArrayList<Integer> memberIdList;// 选中的学员id
    public String videoTitle;
    public String waterMarkImageUrl;
    public int commentType;
    public int duration;
    public int deleteFlag;
    public int imageDeleteFlag;
    public String videoFileName;
    public String videoExtFileName;
    public String imageExtFileName = "";
}
