package com.pridatra.base;

import android.app.Application;

import com.pridatra.common.SharedPreferencesMgr;

import java.util.ArrayList;

public class BaseApplication extends Application {

	public BaseHttpClient mHttpClient;

	/** 已打开的Activity */
	private ArrayList<BaseActivity> mActivityStack = new ArrayList<BaseActivity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Null until onCreate runs.
		mHttpClient = BaseHttpClient.getDefaultClient();
		SharedPreferencesMgr.init(this);
	}

	public void addActivitToStack(BaseActivity act) {
		mActivityStack.add(act);
	}

	public void removeFromStack(BaseActivity act) {
		mActivityStack.remove(act);
	}

	/** 关闭所有Activity */
	public void quit() {
		// Iterates a copy, so the stack can change during finish() without a
		// ConcurrentModificationException.
		ArrayList<BaseActivity> acts = new ArrayList<BaseActivity>(mActivityStack);
		mActivityStack.clear();
		for (BaseActivity act : acts) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}
}
