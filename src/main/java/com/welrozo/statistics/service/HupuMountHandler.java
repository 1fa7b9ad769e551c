/*
 * Runs a singleton Handler on its own background thread that batches event records and uploads
 * them as gzip-compressed, Base64-encoded JSON. Collect messages add ContentValues to an in-memory
 * buffer, and a Send message is queued once the buffer holds more than 20 records. Send starts a
 * thread that re-posts payloads saved in files, deleting each one that posts successfully. It then
 * drains the buffer into one payload grouped by "key_type", adds a header read from shared
 * preferences, and posts it, or writes it to a file if offline or the post fails. A registered
 * connectivity receiver records the current network kind.
 */
package com.welrozo.statistics.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welrozo.statistics.listener.PreferenceInterface;
import com.welrozo.statistics.net.DSHttpClient;
import com.welrozo.statistics.utils.CommonUtil;
import com.welrozo.statistics.utils.FileUtils;
import com.welrozo.statistics.utils.HashUtils;
import com.welrozo.statistics.utils.HttpUrlHelper;
import com.welrozo.statistics.utils.HupuLog;
import com.welrozo.statistics.utils.LocationHelper;
import com.welrozo.statistics.utils.MySharedPreferencesMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HupuMountHandler extends Handler {
	/**
	 * The current millisecond time is appended on every post, so each request gets its own ts
	 * value.
	 */
	private static final String POST_URL = "https://cc.dace.welrozo.com/_dace.app?et=app_log&ts=";
	/**
	 * The check is strictly greater-than, so the send is queued when the 21st record is added.
	 */
	private static final int MAX_MESSAGE_SIZE = 20;
	private DSHttpClient httpClient;
	/**
	 * Scratch map for grouping in getFromBuffer, which clears it before and after each build.
	 */
	private HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
	/**
	 * Guarded by its own monitor in both insertToBuffer and getFromBuffer.
	 */
	private List<ContentValues> dataBuffer = new LinkedList<ContentValues>();
	private String tag = "HupuMountService";
	private static HupuMountHandler instacnce;
	private Context mContext;

	private HupuMountHandler(Context context) {
		// The looper comes from a dedicated thread, so every handleMessage call runs there, one
		// message at a time.
		super(createLooper());
		// Keeps the application context so the long-lived singleton does not hold on to an
		// Activity.
		mContext = context.getApplicationContext();
		init();
		getLocation();
	}

	/**
	 * Synchronized so concurrent first calls build one instance; the context passed to later calls
	 * is ignored.
	 */
	public static synchronized HupuMountHandler getInstance(Context context) {
		if (instacnce == null) {
			instacnce = new HupuMountHandler(context);
		}
		return instacnce;
	}

	/**
	 * Must be static because it runs before the superclass constructor; getLooper waits until the
	 * new thread's looper exists.
	 */
	private static Looper createLooper() {
		HandlerThread thread = new HandlerThread("DaceService");
		thread.start();
		return thread.getLooper();
	}

	private NetworkChangeReceiver receiver;

	/***
	 * 获取地理坐标信息
	 */
	private void getLocation() {
		// Any Throwable is caught so a location failure cannot stop construction.
		try {
			LocationHelper.location(mContext);
		} catch (Throwable e) {
			HupuLog.e(tag, "getLocation", e);
		}
	}

	private void init() {
		receiver = new NetworkChangeReceiver();
		httpClient = new DSHttpClient();
		mContext.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Files are listed before the buffer is drained, so a buffer payload saved to a file in this
	 * pass is only retried on the next send.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Common.Msg_Send:
			sendFromFiles();
			sendFromBuffer();
			break;
		case Common.Msg_Collect:
			// Objects that are not ContentValues are dropped silently.
			if (msg.obj instanceof ContentValues) {
				insertToBuffer((ContentValues) msg.obj);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Callable from any thread; the send itself runs later on the handler thread.
	 */
	public void triggerSendingData() {
		Message msg=new Message();
		msg.what=Common.Msg_Send;
		sendMessage(msg);
		
	}

	private void insertToBuffer(ContentValues contentValues) {
		synchronized (dataBuffer) {
			dataBuffer.add(contentValues);
			// With 20 records buffered, adding one makes 21 > 20 and queues a send; collect
			// messages already queued ahead of it still join this batch.
			if (dataBuffer.size() > MAX_MESSAGE_SIZE) {
				triggerSendingData();
			}
		}

	}

	/**
	 * 从文件中直接读取数据并发送。
	 */
	private void sendFromFiles() {
		// When offline, saved files are left untouched for a later send.
		if(!CommonUtil.isNetworkAvailable(mContext)){
			return;
		}
		final List<File>files=FileUtils.getFiles(mContext);
		if(files.isEmpty()){
			return;
		}
		// Uploads run on a separate thread so they do not block the handler thread; they overlap
		// with sendFromBuffer, which runs right after.
		new Thread(){
			@Override
			public void run() {
				try {
					for (File item : files) {
						String text=FileUtils.readText(mContext,item.getName());
						// A file whose text reads as null is skipped and kept.
						if(text!=null){
							String url=POST_URL+System.currentTimeMillis();
							boolean result=httpClient.postHttpClient(mContext, url, text);
							if(result){
								HupuLog.i(tag, "post-----------success");
								// Deleted only after a successful post, so failed files are
								// retried on the next send.
								FileUtils.deleteFile(mContext, item.getName());
							}else{
								HupuLog.i(tag, "post-----------fail");
							}
						}
					}
				} catch (Throwable e) {
					// An exception ends the loop, and the remaining files stay for a later pass.
					HupuLog.e(tag, "sendFromFiles", e);
				}
			};
		}.start();
	}

	/***
	 * 从数据缓冲区发送，网络不可用或发送失败时写入文件
	 */

	private void sendFromBuffer() {
		try {
			// Null means the buffer was empty, and then nothing is posted or written.
			String text=getFromBuffer();
			if(text!=null){
				boolean send=false;
				// When offline, send stays false, so the payload goes straight to a file.
				if(CommonUtil.isNetworkAvailable(mContext)){
					String url=POST_URL+System.currentTimeMillis();
					send=httpClient.postHttpClient(mContext, url, text);
				}
				if(send){
					HupuLog.i(tag, "post-----------success");
				}else{
					// The saved text is already encoded, and sendFromFiles posts it unchanged.
					FileUtils.writeToFile(mContext,text);
					HupuLog.i(tag, "post-----------fail");
				}
				
			}
		} catch (Throwable e) {
			HupuLog.e(tag, "sendFromBuffer", e);
		}
		
	}

	private String getFromBuffer() throws IOException {
		
		if (!dataBuffer.isEmpty()) {
			hashMap.clear();
			synchronized (dataBuffer) {
				for (ContentValues item : dataBuffer) {
					// Records with the same key_type share one array in insertion order:
					// (a,x),(b,y),(a,z) gives "a":[x,z] and "b":[y]. Content is appended raw, so
					// each key_content must already be a JSON value.
					List<String> array = hashMap.get(item.getAsString("key_type"));
					if (array == null) {
						array = new ArrayList<String>();
					}
					array.add(item.getAsString("key_content"));
					hashMap.put(item.getAsString("key_type"), array);
				}
				// Cleared while the lock is still held, so records added after this point go into
				// the next batch.
				dataBuffer.clear();
			}
			// HashMap iteration order is unspecified, so the order of groups in the output can
			// vary.
			Set<String> keys = hashMap.keySet();
			final StringBuilder builder = new StringBuilder();
			builder.append("{\"body\":{");
			for (String item : keys) {
				List<String> array = hashMap.get(item);
				builder.append("\"").append(item).append("\"").append(":[");
				for (int i = 0; i < array.size(); i++) {
					builder.append(array.get(i));
					if (i != array.size() - 1) {
						builder.append(",");
					}
				}
				
				builder.append("]");
				// The comma after every group also separates the last group from the header that
				// follows.
				builder.append(",");
			}
			// The header becomes a member of the "body" object, and the closing "}}" ends both
			// objects.
			buildHeader(builder);
			builder.append("}}");
			hashMap.clear();
			HupuLog.i("tag", builder.toString());
			return HttpUrlHelper.GZIPBase64Encode(builder.toString());
		}
		return null;
	}

	protected void buildHeader(StringBuilder builder) {
		MySharedPreferencesMgr mgr = MySharedPreferencesMgr.getInstance(mContext);
		String deviceId = mgr.getString(PreferenceInterface.ANDROIDID, "");
		// The sign is hashed over the device id plus the text built so far, which is the body
		// groups without the header. Appending header fields before this line would change the
		// sign.
		String sign = HashUtils.hash64Hex(deviceId + builder.toString());
		builder.append("\"header\":{");
		builder.append("\"os\":").append("\"Android\",");
		builder.append("\"cpu\":").append("\"").append(mgr.getString(PreferenceInterface.CPU_NAME, "")).append("\",");
		builder.append("\"package\":").append("\"").append(mgr.getString(PreferenceInterface.PACKAGE_NAME, "")).append("\",");
		builder.append("\"access\":").append("\"").append(mgr.getString(PreferenceInterface.ACCESS, "")).append("\",");
		builder.append("\"frequency\":").append("\"").append(mgr.getString(PreferenceInterface.CPU_FREQUENCY, "")).append("\",");
		builder.append("\"app_key\":").append("\"").append(mgr.getString(PreferenceInterface.HUPU_TJVAL, "")).append("\",");
		builder.append("\"app_channel\":").append("\"").append(mgr.getString(PreferenceInterface.HUPU_CHANNEL, "")).append("\",");

		builder.append("\"sign\":").append("\"").append(sign).append("\",");
		builder.append("\"sdk_version\":").append("\"").append(mgr.getString(PreferenceInterface.SDK_VERSION, "")).append("\",");
		builder.append("\"app_version\":").append("\"").append(mgr.getString(PreferenceInterface.APP_VERSION, "")).append("\",");
		builder.append("\"device_id\":").append("\"").append(deviceId).append("\",");
		builder.append("\"device_model\":").append("\"").append(mgr.getString(PreferenceInterface.DEVICE_NAME, "")).append("\",");
		builder.append("\"resolution\":").append("\"").append(mgr.getString(PreferenceInterface.RESOLUTION, "")).append("\",");
		// Integer values are also written inside quotes, as strings.
		builder.append("\"app_version_code\":").append("\"").append(mgr.getInt(PreferenceInterface.APP_VERSION_CODE, 0)).append("\",");
		builder.append("\"os_code\":").append("\"").append(mgr.getInt(PreferenceInterface.OS_CODE, 0)).append("\",");
		builder.append("\"os_version_code\":").append("\"").append(mgr.getString(PreferenceInterface.OS_VERSION_CODE, "")).append("\",");
		builder.append("\"os_release\":").append("\"").append(mgr.getString(PreferenceInterface.OS_RELEASE, "")).append("\",");
		builder.append("\"timezone_id\":").append("\"").append(mgr.getString(PreferenceInterface.TIMEZONE_ID, "")).append("\",");
		builder.append("\"timezone_name\":").append("\"").append(mgr.getString(PreferenceInterface.TIMEZONE_NAME, "")).append("\",");
		builder.append("\"mac_address\":").append("\"").append(mgr.getString(PreferenceInterface.MAC_ADDRESS, "")).append("\",");
		builder.append("\"language\":").append("\"").append(mgr.getString(PreferenceInterface.LANGUAGE, "")).append("\",");
		builder.append("\"latitude\":").append("\"").append(mgr.getString(PreferenceInterface.LATITUDE, "")).append("\",");
		builder.append("\"longitude\":").append("\"").append(mgr.getString(PreferenceInterface.LONGITUDE, "")).append("\",");
		builder.append("\"country_name\":").append("\"").append(mgr.getString(PreferenceInterface.COUNTRY_NAME, "")).append("\",");
		builder.append("\"admin_area\":").append("\"").append(mgr.getString(PreferenceInterface.ADMIN_AREA, "")).append("\",");
		builder.append("\"locality\":").append("\"").append(mgr.getString(PreferenceInterface.LOCALITY, "")).append("\",");
		builder.append("\"sub_locality\":").append("\"").append(mgr.getString(PreferenceInterface.SUB_LOCALITY, "")).append("\",");
		builder.append("\"user_id\":").append("\"").append(mgr.getString(PreferenceInterface.USERID, "")).append("\",");
		builder.append("\"user_name\":").append("\"").append(mgr.getString(PreferenceInterface.USERNAME, "")).append("\",");
		// The last field has no trailing comma, so the JSON stays valid.
		builder.append("\"phone\":").append("\"").append(mgr.getString(PreferenceInterface.TELPHONE, "")).append("\"");
		builder.append("}");
	}

	/**
	 * Tracks the last connection kind and prefers WIFI when both WIFI and mobile are connected.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		private static final int STATUS_ERROR = 0;
		private static final int STATUS_GPRS = 1;
		private static final int STATUS_WIFI = 2;
		/**
		 * Starts as WIFI, so the first broadcast logs a change unless WIFI is connected.
		 */
		private int mStatus = STATUS_WIFI;
		private static final String TAG = "NetworkChangeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			HupuLog.i(TAG, "网络状态改变,进入onReceive方法");
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State mobile_state = null;
			NetworkInfo.State wifi_state = null;
			try {
				// getNetworkInfo returns null when the device lacks that network type, and the
				// catch then leaves the state null.
				wifi_state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			} catch (Exception e) {
				HupuLog.i(TAG, "测试机没有WIFI模块" + e.toString());
			}
			try {
				mobile_state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Exception e) {
				HupuLog.i(TAG, "测试机没有GPRS模块" + e.toString());
			}
			int currentStatus;
			if (wifi_state != null && NetworkInfo.State.CONNECTED == wifi_state) {
				currentStatus = STATUS_WIFI;
				HupuLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为WIFI");
			} else if (mobile_state != null && NetworkInfo.State.CONNECTED == mobile_state) {
				currentStatus = STATUS_GPRS;
				HupuLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为GPRS");
			} else {
				currentStatus = STATUS_ERROR;
				HupuLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为ERROR");
			}
			// A status change is only logged; no send is triggered, and mStatus is updated in both
			// cases.
			if (mStatus == currentStatus) {
				HupuLog.i(TAG, "mStatus与改变后的网络相同，不处理");
			}
			mStatus = currentStatus;
		}
	}
}
