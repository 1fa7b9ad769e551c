/*
 * Comment list response with the comments and a total count kept as a string; the list starts as
 * an empty list rather than null.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CommentListResp extends BaseEntity {

    public ArrayList<CommentEntity> memberCommentList = new ArrayList<CommentEntity>();

    public String totalNum;

}
