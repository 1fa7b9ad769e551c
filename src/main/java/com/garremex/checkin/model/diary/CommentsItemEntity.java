/*
 * One comment item with text, video, image and selected-member fields. It does not extend
 * BaseEntity. content and imageExtFileName default to empty strings and memberIdList to an empty
 * list, while memberList starts null.
 */
package com.garremex.checkin.model.diary;

import java.util.ArrayList;

/**
 * create diary comments entity
 */
public class CommentsItemEntity{
    public String videoFileName;
    public String videoExtFileName;
    public int duration;
    public int commentType;
    public String content = "";// 文字内容
    public ArrayList<Integer> memberIdList = new ArrayList<Integer>();// 选中的学员id
    public ArrayList<CommentMemberEntity> memberList;// 选中的学员名字
    public String imageExtFileName = "";
    public String videoTitle;// 视频标题
    public String waterMarkImageUrl;// 视频水印
}
