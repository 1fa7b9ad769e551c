/*
 * Serializable pair of a selected member's id and name, with the inherited response fields.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class CommentMemberEntity extends BaseEntity implements Serializable {
    public int memberId;// 选中的学员id
    public String memberName;// 选中的学员名字
}
