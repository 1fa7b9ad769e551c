/*
 * Receives a text response and passes it to an IHttpResponse listener, parsing it first when a
 * parser has been set. The parser is static, so setPaser affects every handler, including ones
 * already built, and it must be set before a response arrives for that response to be parsed.
 * Constructors that take extra arguments attach a MessageData, which selects the three-argument
 * onSuccess.
 */
package com.pridatra.net.http;

import com.loopj.android.http.TextHttpResponseHandler;
import com.pridatra.paser.BasePaser;

import org.apache.http.Header;

public class PanResponseHandler extends TextHttpResponseHandler {

	public IHttpResponse mResponse;

	public int mReqType;
	
	protected static BasePaser mPaser;
	
	MessageData mMsg;
	
	public static void setPaser(BasePaser paser) {
		mPaser = paser;
	}
	
	public PanResponseHandler(IHttpResponse resp, int type) {
		mResponse = resp;
		mReqType = type;
	}
	
	public PanResponseHandler(IHttpResponse resp, int type, int msg1) {
		mResponse = resp;
		mReqType = type;
		mMsg = new MessageData();
		mMsg.msg1 = msg1;
	}
	
	public PanResponseHandler(IHttpResponse resp, int type, int msg1, int msg2) {
		mResponse = resp;
		mReqType = type;
		mMsg = new MessageData();
		mMsg.msg1 = msg1;
		mMsg.msg2 = msg2;
	}
	
	public PanResponseHandler(IHttpResponse resp, int type, Object obj){
		mResponse = resp;
		mReqType = type;
		mMsg = new MessageData();
		mMsg.obj = obj;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if(mResponse != null) {
			mResponse.onFailure(throwable, mReqType);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if(mResponse != null) {
			// Without a parser, the raw string goes to the two-argument onSuccess even when
			// MessageData exists.
			if(mPaser != null) {
				if(mMsg != null) {
					mResponse.onSuccess(mPaser.Paser(responseString, mReqType), mReqType, mMsg);
				}
				else {
					mResponse.onSuccess(mPaser.Paser(responseString, mReqType), mReqType);
				}
			}
			else {
				mResponse.onSuccess(responseString, mReqType);
			}
		}
	}

	/**
	 * Extras returned unchanged with a parsed success only; unset fields keep their defaults.
	 */
	public static class MessageData {
		public int msg1;
		public int msg2;
		public Object obj;
	}
	
}
