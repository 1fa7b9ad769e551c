/*
 * Base for the app's fragments: it holds the shared request parameters, sends analytics events to
 * two trackers and decides whether a response is a failure.
 */
package com.garremex.checkin.fragment;

import com.welrozo.statistics.HuPuMountInterface;
import com.pridatra.base.BaseActivity;
import com.pridatra.base.BaseFragment;
import com.pridatra.net.http.PanHttpReqParam;
import com.umeng.analytics.MobclickAgent;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.model.BaseEntity;

public class ZQBaseFragment extends BaseFragment {
	PanHttpReqParam mParams;

	public void onEvent(String event) {
		// Both trackers are skipped while the fragment is detached, since each call needs the
		// activity as context.
		if (getActivity() != null) {
			HuPuMountInterface.onEvent(getActivity(), event);
			MobclickAgent.onEvent(getActivity(), event);
		}
	}

	public void onEvent(String key, String value) {
		if (getActivity() != null) {
			HuPuMountInterface.onEvent(getActivity(), key, value);
			MobclickAgent.onEvent(getActivity(), key, value);
		}
	}

	public void showToast(String message) {
		((BaseActivity) getActivity()).showToast(message);
	}

	/**
	 * A BaseEntity whose code is above 0 counts as a server error and shows its solution text as a
	 * toast; a String response also counts as a failure but shows no toast; any other object
	 * passes.
	 */
	public boolean isFail(Object obj) {
		boolean fail = false;
		if (obj instanceof BaseEntity) {
			BaseEntity entity = (BaseEntity) obj;
			if (entity.code > 0) {
				showToast(entity.solution);
				return true;
			}
		}
		if (obj instanceof String) {
			fail = true;
		}
		return fail;
	}

	public void initParam() {
		// mParams is replaced only while attached; otherwise the previous map is kept, and callers
		// then add their own keys to it.
		if (getActivity() != null) {
			mParams = ((XBaseActivity) getActivity()).getInitParam();
		}
	}

}
