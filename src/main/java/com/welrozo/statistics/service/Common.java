/*
 * Message codes HupuMountHandler handles: send pending data, or collect one record.
 */
package com.welrozo.statistics.service;

public interface Common {
	public final static int Msg_Send = 1001;// 发送数据
	public final static int Msg_Collect = 1002;// 收集数据
}
