/*
 * Posts a string body with a new Apache DefaultHttpClient per call and counts status 200 or 502 as
 * success.
 */
package com.welrozo.statistics.net;

import android.content.Context;

import com.welrozo.statistics.utils.HupuLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DSHttpClient  {

	/**
	 * Synchronized, so the two threads sharing HupuMountHandler's instance post one at a time. A
	 * null or empty url or body gives false without a request; any Throwable is logged and gives
	 * false.
	 */
	public synchronized boolean postHttpClient(Context context, String url, String body) {
		boolean flag = false;
		if (url == null || "".equals(url)) {
			return flag;
		}
		if (body == null || "".equals(body)) {
			return flag;
		}
		HttpClient client = null;
		client = new DefaultHttpClient();
		HttpEntity entity;
		try {
			entity = new StringEntity(body);
			HttpPost method = new HttpPost(url);
			method.setEntity(entity);
			HttpResponse response = client.execute(method);
			int status=response.getStatusLine().getStatusCode();
			if(status==200||status==502){
				flag=true;
			}
		} catch (Throwable e) {
			HupuLog.e("DSHttpClient", e.getMessage(),e);
		}
		return flag;
	}

	

}
