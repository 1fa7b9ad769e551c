/*
 * Wrapper holding the list of comment edits, created empty so that items can be added directly.
 */
package com.garremex.checkin.model.diary;

import java.util.ArrayList;

/**
 * update diary comments entity
 */
public class UpdateCommentsEntity{
    public ArrayList<UpdateCommentsItemEntity> updateComments = new ArrayList<UpdateCommentsItemEntity>();
}
