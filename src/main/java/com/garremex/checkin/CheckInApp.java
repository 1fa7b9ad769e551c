package com.garremex.checkin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.model.coachcard.CoachCardEntity;
import com.garremex.checkin.model.XPaser;
import com.garremex.db.DaoMaster;
import com.garremex.db.DaoSession;
import com.garremex.db.GarremexDBAdapter;
import com.pridatra.base.BaseApplication;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.DeviceInfo;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.net.http.PanResponseHandler;
import com.welrozo.statistics.HuPuMountInterface;

import java.util.ArrayList;

/**
 * Holds the logged-in coach and per-session UI state, and builds the app-wide databases once at
 * startup.
 */
public class CheckInApp extends BaseApplication {

	private static final String KEY_COACH_ID = "coachId";
	private static final String KEY_SESSION_ID = "sessionId";
	/** greenDAO数据库（视频草稿等） */
	private static final String DAO_DB_NAME = "checkin-dao.db";

	private static DaoSession daoSession;

	private int coachId;
	private String session;
	private String uName;
	private int mSmsSwitch;
	private int teamSmsSwitch;
	private String headerViewUrl;
	public String cachePath;
	/** 剩余短信条数(短信套餐页) */
	private String smsCount;
	/** 运动项目 */
	private String sport;
	/** 授课数、日记数、日记被阅读数 */
	private int checkNum;
	private int diaryNum;
	private int readNum;
	/** 最近一次取到的名片列表 */
	private ArrayList<CoachCardEntity> coachCards = new ArrayList<CoachCardEntity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 所有接口返回都由XPaser解析
		PanResponseHandler.setPaser(XPaser.getInstance());
		// Nobody logged in yet gives coach id 0 and a null session.
		coachId = SharedPreferencesMgr.getInt(KEY_COACH_ID, 0);
		session = SharedPreferencesMgr.getString(KEY_SESSION_ID, null);
		cachePath = DataMgr.getCahePath();
		BaseImageLoader.init(cachePath);
		// The adapter must be initialised before setCoachId is called on it just below.
		GarremexDBAdapter.initDB(this);
		GarremexDBAdapter.getDBAdapter().setCoachId(coachId);
		// Created once per process; getDaoSession returns null if called before this line has run.
		daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, DAO_DB_NAME, null).getWritableDatabase()).newSession();
		HuPuMountInterface.init(this, DeviceInfo.getDeviceInfo(this));
	}

	/** 应用启动时已建好 */
	public static DaoSession getDaoSession(Context context) {
		// Every caller shares the one session built in onCreate.
		return daoSession;
	}

	/** 登录/注销时保存教练id和session，重启后仍然有效 */
	public void setCoach(int coachId, String sessionId) {
		// Memory, DB adapter and preferences are all updated, so the DB adapter and a later
		// restart see the same coach.
		this.coachId = coachId;
		this.session = sessionId;
		GarremexDBAdapter.getDBAdapter().setCoachId(coachId);
		SharedPreferencesMgr.setInt(KEY_COACH_ID, coachId);
		SharedPreferencesMgr.setString(KEY_SESSION_ID, sessionId);
	}

	public int getCoachId() {
		return coachId;
	}

	public String getSession() {
		return session;
	}

	public String getUName() {
		return uName;
	}

	public void setUName(String name) {
		uName = name;
	}

	public int getmSmsSwitch() {
		return mSmsSwitch;
	}

	public void setmSmsSwitch(int smsSwitch) {
		mSmsSwitch = smsSwitch;
	}

	public int getTeamSmsSwitch() {
		return teamSmsSwitch;
	}

	public void setTeamSmsSwitch(int teamSmsSwitch) {
		this.teamSmsSwitch = teamSmsSwitch;
	}

	public String getHeaderViewUrl() {
		return headerViewUrl;
	}

	public void setHeaderViewUrl(String url) {
		headerViewUrl = url;
	}

	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}

	public void setDiaryNum(int diaryNum) {
		this.diaryNum = diaryNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public ArrayList<CoachCardEntity> getCoachCards() {
		return coachCards;
	}

	public void setCoachCards(ArrayList<CoachCardEntity> coachCards) {
		this.coachCards = coachCards;
	}

	public String getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(String smsCount) {
		this.smsCount = smsCount;
	}

	public double getLatitude() {
		Location l = getLastLocation();
		// Returns 0 when there is no fix, so callers cannot tell "no location" from a real 0.
		return l == null ? 0 : l.getLatitude();
	}

	public double getLongitude() {
		Location l = getLastLocation();
		return l == null ? 0 : l.getLongitude();
	}

	/** 最近一次定位（网络定位优先），没有或无权限时为null */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// The GPS fix is used only when the network provider has none.
			Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void quit() {
		// Statistics are told about the exit before the base class quits.
		HuPuMountInterface.onSystemExit(this);
		super.quit();
	}
}
