/*
 * Maps each request type to its URL, optionally with a parameter, and tells whether it is sent as
 * a POST.
 */
package com.pridatra.common;

public abstract class URLRes {
	public abstract String getUrl(int reqType);

	public abstract String getUrl(int reqType, String param);

	public abstract boolean isPost(int reqType);
}
