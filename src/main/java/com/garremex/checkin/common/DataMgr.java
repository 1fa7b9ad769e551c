package com.garremex.checkin.common;

import android.os.Environment;

import com.pridatra.common.SharedPreferencesMgr;

import java.io.File;

/**
 * 本地用户信息与文件目录
 */
public class DataMgr {

	private static final String KEY_PHONE = "phone";
	private static final String KEY_PSD = "psd";

	public static class User {
		public String phone;
		public String psd;
	}

	/** 上次登录的手机号和密码 */
	public static User getUser() {
		User u = new User();
		// Empty string when nothing has been saved.
		u.phone = SharedPreferencesMgr.getString(KEY_PHONE, "");
		u.psd = SharedPreferencesMgr.getString(KEY_PSD, "");
		return u;
	}

	/**
	 * @param savePsd 是否记住密码
	 */
	public static void saveUser(boolean savePsd, String phone, String psd) {
		SharedPreferencesMgr.setString(KEY_PHONE, phone);
		// The phone is always stored. Without savePsd the password becomes "", so getUser then
		// returns an empty psd.
		SharedPreferencesMgr.setString(KEY_PSD, savePsd ? psd : "");
	}

	private static String getDir(String name) {
		// mkdirs runs on every call and its result is ignored.
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "garremex" + File.separator + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 图片等缓存目录（设置页可清除） */
	public static String getCahePath() {
		return getDir("cache");
	}

	/** 视频目录（录制的和下载的视频） */
	public static String getVideoCachePath() {
		return getDir("video");
	}

	/** 视频url对应的本地文件 */
	public static File getVideoFile(String url) {
		// The file name is the MD5 of the url, so the same url always maps to the same file.
		return new File(getVideoCachePath(), RopUtils.getMD5String(url) + ".mp4");
	}

	public static void delFile(String path) {
		if (path == null) {
			return;
		}
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}
}
