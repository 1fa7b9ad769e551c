/*
 * Stand-in for com.qiniu.android.storage.UploadManager (Qiniu Android SDK). The SDK served by Maven Central
 * only uploads to Qiniu's cloud, which cannot be reached; this one sends the file bytes with their key and
 * upload token to the app's backend: POST <origin of XURLRes.BASE_URL>/upload?key=<key>&token=<token>, raw body.
 * HTTP 200 = uploaded (response = the JSON answer), anything else = failed (response = null). The upload runs
 * off the main thread; complete(key, info, response) is called on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.garremex.checkin.common.XURLRes;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {

	/**
	 * options is ignored, so no progress or cancel callback ever runs, unlike in the SDK.
	 */
	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler completionHandler, UploadOptions options) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					URL base = new URL(XURLRes.BASE_URL);
					// A null key throws here and is reported as NetworkError. The SDK accepts a
					// null key.
					URL url = new URL(base.getProtocol() + "://" + base.getAuthority() + "/upload?key="
							+ URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
					File file = new File(filePath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					conn.setFixedLengthStreamingMode((int) file.length());
					InputStream in = new FileInputStream(file);
					OutputStream out = conn.getOutputStream();
					try {
						copy(in, out);
					} finally {
						in.close();
						out.close();
					}
					int status = conn.getResponseCode();
					InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (body != null) {
						copy(body, bytes);
						body.close();
					}
					conn.disconnect();
					String text = bytes.toString("UTF-8");
					if (status == 200) {
						response = new JSONObject(text);
						info = new ResponseInfo(status, null);
					} else {
						info = new ResponseInfo(status, text.length() > 0 ? text : "HTTP " + status);
					}
				} catch (Exception e) {
					info = new ResponseInfo(ResponseInfo.NetworkError, e.toString());
					response = null;
				}
				final ResponseInfo finalInfo = info;
				final JSONObject finalResponse = response;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						completionHandler.complete(key, finalInfo, finalResponse);
					}
				});
			}
		}, "UploadManager").start();
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
