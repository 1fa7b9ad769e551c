/*
 * Report root holding one Body, matching the body-rooted JSON HupuMountHandler builds.
 */
package com.welrozo.statistics.data;

/***
 * 手机统计对象
 */
public class Log {
	Body body;
}
