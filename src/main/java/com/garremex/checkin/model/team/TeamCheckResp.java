/*
 * Team check-in response: a list of check-in records plus week, month, year and total check-in
 * counts. Each record carries its member list and an attendance count wrapped in its own
 * single-field object.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class TeamCheckResp extends BaseEntity {

    /**
     * Unlike the counts, this list has no initializer, so it stays null until assigned.
     */
    public ArrayList<TeamCheckListEntity> teamCheckList;

    public int weekCheckNum;

    public int monthCheckNum;

    public int yearCheckNum;

    public int totalCheckNum;

    public static class TeamCheckListEntity {

        public long teamCheckId;

        public String createTime;

        public List<MemberListEntity> memberList;

        public AttendNumEntity attendNum;

        public static class AttendNumEntity {

            public int number;

        }

        public static class MemberListEntity {

            public String memberName;

            public String avatarUrl;
        }

    }

}
