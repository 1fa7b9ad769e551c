/*
 * Receives a download that is written to a given file and passes the outcome, tagged with the
 * caller's request type, to an IHttpResponse listener.
 */
package com.pridatra.net.http;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class FileResponseHandler extends FileAsyncHttpResponseHandler {

	public IHttpResponse mResponse;
	
	public int mReqType;
	
	public FileResponseHandler(File file, IHttpResponse resp, int type) {
		super(file);
		mResponse = resp;
		mReqType = type;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
		// With a null listener, both callbacks drop the result silently.
		if(mResponse != null) {
			mResponse.onFailure(throwable, mReqType);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		if(mResponse != null) {
			mResponse.onSuccess(file, mReqType);
		}
	}

}
