/*
 * A serializable comment record holding its id, the coach's id and name, the text, the creation
 * time and an avatar URL.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class CommentEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = -3050320284752649138L;

    public int id;

    public int coachId;

    public String coachName;

    public String content;

    public String createTime;

    public String avatarUrl;

}
