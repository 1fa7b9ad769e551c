/*
 * Wrapper holding a list of comment items that starts empty, not null.
 */
package com.garremex.checkin.model.diary;

import java.util.ArrayList;

public class CommentsEntity{
    public ArrayList<CommentsItemEntity> comments = new ArrayList<CommentsItemEntity>();
}
