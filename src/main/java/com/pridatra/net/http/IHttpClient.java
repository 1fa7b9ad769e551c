/*
 * Declares GET, POST and cancel operations that take an Android context, a URL, request parameters
 * and a response handler; cancelRequests is scoped by context.
 */
package com.pridatra.net.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public interface IHttpClient {

	public void get (Context context, String url, RequestParams params,  ResponseHandlerInterface responseHandler);

	public void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler);
	
	public void cancelRequests(Context context, boolean mayInterruptIfRunning);
}
