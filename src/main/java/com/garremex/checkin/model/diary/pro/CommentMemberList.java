/*
 * Wraps a list of SpartaCommentMemberEntity items that starts empty rather than null, so items can
 * be added at once.
 */
package com.garremex.checkin.model.diary.pro;

import java.util.ArrayList;

public class CommentMemberList {

	public ArrayList<SpartaCommentMemberEntity> commentMemberList = new ArrayList<SpartaCommentMemberEntity>();
}
