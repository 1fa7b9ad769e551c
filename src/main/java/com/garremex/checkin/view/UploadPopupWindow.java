package com.garremex.checkin.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garremex.checkin.R;

/**
 * 上传进度弹框：setMax(总数)后每传完一个调用setProgress(已完成数)，全部完成时回调onComplete
 */
public class UploadPopupWindow extends PopupWindow {

	public interface CLOnProgressListener {
		public void onComplete();
	}

	private CLOnProgressListener listener;
	private ProgressBar progressBar;
	private TextView txtProgress;
	private int max;

	private UploadPopupWindow(View view, CLOnProgressListener listener) {
		// Full-screen and focusable, with outside touches off, so the page behind can't be used
		// during the upload.
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.listener = listener;
		progressBar = (ProgressBar) view.findViewById(R.id.upload_progress);
		txtProgress = (TextView) view.findViewById(R.id.txt_upload_progress);
		setBackgroundDrawable(new ColorDrawable(0xD0000000));
		setOutsideTouchable(false);
	}

	/** activity 需实现 CLOnProgressListener */
	public static UploadPopupWindow getWindow(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_upload_progress, null);
		// The activity must implement CLOnProgressListener, or this cast throws
		// ClassCastException.
		return new UploadPopupWindow(view, (CLOnProgressListener) activity);
	}

	public void setMax(int max) {
		this.max = max;
		progressBar.setMax(max);
		// Resets the text to "正在上传 0/max".
		setProgress(0);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		txtProgress.setText("正在上传 " + progress + "/" + max);
		// onComplete fires on every call at or past max; for example, setMax(3) then
		// setProgress(3) or 4. With max 0 it never fires, including the reset inside setMax(0).
		if (max > 0 && progress >= max) {
			listener.onComplete();
		}
	}
}
