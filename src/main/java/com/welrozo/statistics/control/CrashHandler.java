/*
 * Records each uncaught exception as one line of stack-trace text via
 * HuPuMountInterface.onInsertErrorData, then passes it on to the default handler that was in place
 * before. init must run first to store the context and that previous handler and to install this
 * singleton.
 */
package com.welrozo.statistics.control;

import android.content.Context;

import com.welrozo.statistics.HuPuMountInterface;
import com.welrozo.statistics.utils.HupuLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtExceptionHandler";
	private static CrashHandler mInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (mInstance == null)
			mInstance = new CrashHandler();
		return mInstance;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		ByteArrayOutputStream baos = null;
		PrintStream err = null;
		try {
			baos = new ByteArrayOutputStream();
			err = new PrintStream(baos);
			ex.printStackTrace(err);
			byte[] data = baos.toByteArray();
			String exept = new String(data);
			// Makes the trace one line: CR is dropped, and LF and tab become two-character
			// escapes, so "E\r\n\tat A" turns into "E\n\tat A" with literal backslashes.
			exept = exept.replace("\r", "").replace("\n", "\\n").replace("\t", "\\t");
			HuPuMountInterface.onInsertErrorData(exept.toString().trim(), mContext);
			HupuLog.e(TAG, exept.toString());
		} catch (Exception e) {
			HupuLog.e(TAG, e.getMessage(), e);
		} finally {
			try {
				if (err != null)
					err.close();
				if (baos != null)
					baos.close();
			} catch (Exception e) {
			}
		}
		// 交给系统默认的处理器继续处理
		mDefaultHandler.uncaughtException(thread, ex);
	}

	public void init(Context context) {
		mContext = context;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
	}
}
