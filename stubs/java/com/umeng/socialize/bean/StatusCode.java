/* Stand-in for com.umeng.socialize.bean.StatusCode (Umeng social share SDK): result code of a finished share. */
package com.umeng.socialize.bean;

public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
}
