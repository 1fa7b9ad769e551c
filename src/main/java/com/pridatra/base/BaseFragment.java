/*
 * Base fragment mirroring BaseActivity: it has empty IHttpResponse callbacks for subclasses to
 * override. One shared click listener forwards each click to both treatClickEvent overloads, first
 * by id and then by view.
 */
package com.pridatra.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.net.http.IHttpResponse;
import com.pridatra.net.http.PanResponseHandler;

public class BaseFragment extends Fragment implements IHttpResponse {
	public Click click;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The listener is created here or in setOnClickListener, whichever runs first.
		if (null == click)
			click = new Click();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void initView() {
	}

	@Override
	public void onSuccess(Object aData, int aReqType) {
	}

	@Override
	public void onSuccess(Object aData, int aReqType,
			PanResponseHandler.MessageData aDataMesaage) {
	}

	public void treatClickEvent(int aId) {
	}

	public void treatClickEvent(View v) {
	}

	/**
	 * The view with aId must exist inside v, since its listener is set without a null check.
	 */
	public void setOnClickListener(View v, int aId) {
		if (null == click) {
			click = new Click();
		}
		v.findViewById(aId).setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			treatClickEvent(id);
			treatClickEvent(v);
		}
	}

	@Override
	public void onFailure(Throwable aError, int aReqType) {
	}

}
