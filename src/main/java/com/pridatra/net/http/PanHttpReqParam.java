/*
 * Exposes the inherited URL parameter map, so callers can clear or edit it directly.
 */
package com.pridatra.net.http;

import com.loopj.android.http.RequestParams;

import java.util.concurrent.ConcurrentHashMap;

public class PanHttpReqParam extends RequestParams{

	public void clear () { 
		urlParams.clear();		
	}
	
	public ConcurrentHashMap<String, String> getParamMap() {
		return urlParams;
	}
}
