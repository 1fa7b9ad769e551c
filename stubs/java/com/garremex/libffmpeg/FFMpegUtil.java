/*
 * Stand-in for com.garremex.libffmpeg.FFMpegUtil, the wrapper around the native ffmpeg binary that blurs a
 * stretch of a video (blurFilter) and also stamps a watermark picture on it (blurWaterMark). There is no
 * ffmpeg here: the stand-in writes the input video unchanged to the output file, off the main thread, then
 * reports like the wrapper on the main thread: onSuccess(output path) or onFailure(reason), then onFinish().
 */
package com.garremex.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FFMpegUtil {

	public static FFMpegUtil getInstance(Context context) {
		return new FFMpegUtil();
	}

	public void blurFilter(String startTime, String duration, String inputPath, String outputPath,
			BaseExecuteHandler handler) {
		execute(inputPath, outputPath, handler);
	}

	public void blurWaterMark(String startTime, String duration, String inputPath, String outputPath,
			String waterMarkPath, BaseExecuteHandler handler) {
		execute(inputPath, outputPath, handler);
	}

	private void execute(final String inputPath, final String outputPath, final BaseExecuteHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String error = null;
				try {
					InputStream in = new FileInputStream(inputPath);
					OutputStream out = new FileOutputStream(outputPath);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
					} finally {
						in.close();
						out.close();
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final String failure = error;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (failure == null)
							handler.onSuccess(outputPath);
						else
							handler.onFailure(failure);
						handler.onFinish();
					}
				});
			}
		}, "FFMpegUtil").start();
	}
}
