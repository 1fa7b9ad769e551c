/*
 * One lesson card with its name, type, statuses and total lesson count. The two scheduled-lesson
 * counts are each wrapped in a small object holding a single number, and the card carries its own
 * list of bookings.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 教练预约课时卡信息实体
 *
 */
public class MemberCheckCardEntity extends BaseEntity {
    /**
     * 卡名称
     */
    public String cardName;

    /**
     * 1--次卡 2--期卡 3--私教课
     */
    public int cardType;

    /**
     * 课卡课时状态 0--已结束 1--始课 2--符合结束条件 3--归档
     */
    public int lessonStatus;

    /**
     * 合同状态 1--待申请2--待支付3--待签单4--待审核5--审核未通过6--退费中7--已退费8--已过期9--生效中
     */
    public int status;

    /**
     * 总课时数
     */
    public int lessonTotalNum;

    /**
     * 已排课时（正常）
     */
    public AbsentLessonNumEntity alreadyLessonNum;

    /**
     * 已排课时（休课）
     */
    public AbsentLessonNumEntity absentLessonNum;

    /**
     * Bookings made against this card; null until assigned, since the field has no initializer.
     */
    public ArrayList<MemberCheckEntity> memberCheckResponse;

    /**
     * 课时数实体
     *
     */
    public static class AbsentLessonNumEntity {
        public int number;

    }

}
