/*
 * Member entry that adds total and attended counts to all the inherited SimpleMemberEntity fields.
 */
package com.garremex.checkin.model.trainee;

import java.io.Serializable;

public class TraineeSignInEntity extends SimpleMemberEntity implements  Serializable {
	public int totalNum;//	总次数	团课总次数
	public int attendNum;//	签到次数
	

}
