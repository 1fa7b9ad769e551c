/*
 * Result for request ids 10056 and 10057: a list of reviews that starts empty.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class ReviewListResp extends BaseEntity {
    public ArrayList<ReviewEntity> reviewList = new ArrayList<ReviewEntity>();
}
