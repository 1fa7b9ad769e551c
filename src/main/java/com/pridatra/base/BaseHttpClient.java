/*
 * Wraps one AsyncHttpClient behind IHttpClient and hands out a single lazily created instance.
 * Every caller shares the same client and can cancel its requests per Context.
 */
package com.pridatra.base;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.pridatra.net.http.IHttpClient;

public class BaseHttpClient implements IHttpClient {
	private AsyncHttpClient mAsychClient = new AsyncHttpClient();
	private static BaseHttpClient mClient;

	private BaseHttpClient() {
	}

	public static BaseHttpClient getDefaultClient() {
		if (mClient == null)
			mClient = new BaseHttpClient();
		return mClient;
	}

	@Override
	public void cancelRequests(Context c, boolean b) {
		if (mAsychClient != null)
			mAsychClient.cancelRequests(c, b);
	}

	/**
	 * Always issues a GET; a POST has to go through post.
	 */
	public void sendRequest(Context c, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		this.get(c, url, params, responseHandler);
	}

	@Override
	public void get(Context c, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		if (mAsychClient != null)
			mAsychClient.get(c, url, params, responseHandler);
	}

	@Override
	public void post(Context c, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		if (mAsychClient != null)
			mAsychClient.post(c, url, params, responseHandler);
	}
}
