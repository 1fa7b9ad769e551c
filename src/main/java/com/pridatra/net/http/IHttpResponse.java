/*
 * Callback contract for request results, where the request type lets one listener tell requests
 * apart.
 */
package com.pridatra.net.http;

public interface IHttpResponse {

	public void onSuccess(Object data, int reqType);
	
	public void onSuccess(Object data, int reqType, PanResponseHandler.MessageData msg);

	public void onFailure(Throwable error, int reqType);
}
