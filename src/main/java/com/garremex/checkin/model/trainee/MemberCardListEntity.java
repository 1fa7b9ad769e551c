package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

/**
 * 预约课程课时卡列表实体
 *
 */
public class MemberCardListEntity extends BaseEntity implements Serializable {

    /**
     * 会员卡ID
     */
    public int cardId;

    /**
     * 卡名称
     */
    public String cardName;

    /**
     * 1--次卡 2--期卡 3--私教课
     */
    public int cardType;

    /**
     * 1--待申请 2--待支付 3--待签单 4--待审核 5--审核未通过 6--退费中 7--已退费 8--已过期 9--生效中
     */
    public int status;

    /**
     * 课卡课时状态 0--已结束 1--始课 2--符合结束条件 3--归档
     */
    public int lessonStatus;

    /**
     * 总课时数
     */
    public String lessonTotalNum;

    /**
     * 已排课时
     */
    public String alreadyLessonNum;

    /**
     * 已归档
     */
    public String overLessonNum;

    /**
     * 课时起始日期
     */
    public String lessonStartTime;

    /**
     * 课时结束日期
     */
    public String lessonEndTime;

    /**
     * 过期时间
     */
    public String lessonExpiryTime;

}
