/*
 * Checked exception whose toString returns only the stored message string.
 */
package com.pridatra.net.http;

public class PanHttpException extends Exception{

	String mErr;
	public PanHttpException(String err) {
		mErr = err;
	}
	
	@Override
	public String toString() {
		return mErr;
	}
}
