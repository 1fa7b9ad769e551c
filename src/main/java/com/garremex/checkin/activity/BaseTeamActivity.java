/*
 * Base for class-affairs screens that fetch trainee courses. Both loadTraineeCourses overloads
 * build the same parameters (coach id, session, status 2 and a caller-chosen API version) and hand
 * them to GarremexDBAdapter.getSyncJson before sending. One routes the reply to onSuccess by
 * request id, the other to a supplied handler.
 */
package com.garremex.checkin.activity;

import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.db.GarremexDBAdapter;

import java.util.ArrayList;

/**
 * 
 * 班务相关界面基类
 */
public class BaseTeamActivity extends XBaseActivity {

	protected ArrayList<SimpleCourseEntity> mList = new ArrayList<SimpleCourseEntity>();

	protected void loadTraineeCourses(int reqId, String version) {
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("status", 2);
		mParams.put("v", version);
		// getSyncJson gets the map before sendRequest, so any entries it places in mParams go out
		// with the request.
		GarremexDBAdapter.getDBAdapter().getSyncJson(mParams);
		sendRequest(reqId, mParams, false);
	}

	/**
	 * 通过指定的回调加载学员课程
	 * @param responseHandler
	 * @param version
	 */
	public void loadTraineeCourses(PanResponseHandler responseHandler, String version){
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("status", 2);
		mParams.put("v", version);
		GarremexDBAdapter.getDBAdapter().getSyncJson(mParams);
		sendRequest(responseHandler, mParams, false);
	}
	
}
