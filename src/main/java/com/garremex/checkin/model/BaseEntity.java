/*
 * Base for response models: a result code, message and solution, plus a parse hook that does
 * nothing here.
 */
package com.garremex.checkin.model;

public class BaseEntity {
	public long code;
	public String message;
	public String solution;
	public void paser(String str) throws Exception{}
}
