/*
 * Records a short video in segments through the b_2 recorder, then switches to a playback stage
 * where a watermark style and a title can be picked before the clip is saved as a DiaryCache row.
 * Recording time is tracked in recordedMillis and segmentStartTime, and the a_2 callbacks from the
 * recorder read and update it. Those callbacks drive the progress bar, the 30-second stop, the end
 * of a discard and the end of recording. The flags recordingFinished, doneRequested and finishing
 * tie the done, discard and back paths together. stage decides whether pausing and leaving act on
 * the recorder or on the player.
 */
package com.garremex.checkin.activity.diary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.video.a_2;
import com.taldelor.video.b_2;
import com.pridatra.util.Logger;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.common.DateFormat;
import com.garremex.checkin.common.DateUtils;
import com.garremex.checkin.common.StatEvents;
import com.garremex.checkin.common.StorageUtils;
import com.garremex.checkin.model.video.CoachWaterMarkResp;
import com.garremex.checkin.model.video.WaterMarkEntity;
import com.garremex.checkin.view.RecordListener;
import com.garremex.checkin.view.VideoProgressBar;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.DiaryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The a_2 callbacks handled here are these: a(long) updates the progress bar and stops at 30
 * seconds, a() sets recordingFinished, b() ends a discard, and c() and d() report denied camera
 * and microphone access.
 */
@SuppressLint("NewApi")
public class VideoRecordActivity extends XBaseActivity implements a_2,
		RecordListener {
	/**
	 * Request code passed to DiaryContentAddActivity and checked in onActivityResult.
	 */
	private static int REQUEST_ADD_CONTENT = 1111;// 视频内容标题
	RelativeLayout recordButtonLayout;
	ImageView doneButton;
	FrameLayout previewContainer;
	ImageView recordButton;
	WaterMarkVideoView waterMarkView;
	LinearLayout bottomBar;
	ImageView pauseButton;
	TextView contentLabel;
	b_2 recorder;
	int durationSeconds;
	Handler handler;
	public ArrayList<WaterMarkEntity> waterMarks;
	/**
	 * Milliseconds from closed segments only; the running segment is added on the fly from
	 * segmentStartTime.
	 */
	private int recordedMillis;
	/**
	 * Start time of the running segment in milliseconds, or 0 when none runs; a(long) ignores
	 * progress while it is 0.
	 */
	long segmentStartTime;
	/**
	 * Set only by callback a(); it gates posting FinishRunnable and deleting the files in
	 * cleanupAndFinish.
	 */
	boolean recordingFinished;
	/**
	 * Set by finishRecording so that a later a() callback goes on into showProgressAndFinish.
	 */
	boolean doneRequested;
	/**
	 * Becomes true once a progress update reports 3 seconds, which activates the done button;
	 * resetPreview clears it.
	 */
	boolean minDurationReached;
	private boolean paused;
	int marginLarge, marginSmall;
	/**
	 * True while a discard or finish is under way; back and reset are ignored until callback b()
	 * clears it.
	 */
	boolean finishing;
	String watermarkStyle;
	String diaryContent;// 视频内容
	String videoPath;
	String coverPath;// 封面路径
	long startTime;
	/**
	 * 0 while recording, 1 after switchToPreview.
	 */
	private int stage;// 阶段
	VideoProgressBar progressBar;
	WaterMarkAdapter waterMarkAdapter;
	public final String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
	private MyReceiver connectivityReceiver = new MyReceiver();

	/**
	 * Any connectivity change refreshes the watermark adapter.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			waterMarkAdapter.refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		marginSmall = CommonUtils.dpToPx(this, 10);
		marginLarge = CommonUtils.dpToPx(this, 15);

		// Main-thread handler; FinishRunnable is posted to it.
		handler = new Handler();
		initViews();
		initRecyclerView();// 初始化水印列表
		initRecorder();// 初始化录像
		// The watermark list is requested only if the network is up when the screen opens.
		if (CommonUtils.isNetworkAvailable(this)) {
			requestWaterMarks();// 请求水印数据
		}
		// 视频录制页统计
		trackEvent(StatEvents.VIDEO_RECORD_PAGE);

	}

	private void initViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Unregistered in onDestroy.
		registerReceiver(connectivityReceiver, filter);

		contentLabel = (TextView) this.findViewById(R.id.photo);
		doneButton = (ImageView) this.findViewById(R.id.done);
		recordButton = (ImageView) this.findViewById(R.id.record);
		bottomBar = (LinearLayout) this.findViewById(R.id.bottomBar);
		pauseButton = (ImageView) this.findViewById(R.id.pause);
		progressBar = (VideoProgressBar) this.findViewById(R.id.progressBar);
		progressBar.setMaxValue(30);
		setOnClick(R.id.back);
		setOnClick(R.id.record_layout);
		setOnClick(R.id.bottom_cover);
		setOnClick(R.id.reset);
		setOnClick(R.id.pause);

		recordButtonLayout = (RelativeLayout) this
				.findViewById(R.id.record_layout);
		recordButtonLayout.setOnLongClickListener(new RecordLongClickListener(
				this));
		recordButtonLayout.setOnTouchListener(new RecordTouchListener(this));

	}

	private void initRecorder() {
		// The path has to exist before b_2 is built, because the recorder receives videoPath.
		createNewVideoFile();// 生成视频文件路径

		previewContainer = (FrameLayout) this.findViewById(R.id.previewContainer);

		int height = CommonUtils.getScreenHeight(this);
		// Stretches the preview container to the full screen height.
		previewContainer.getLayoutParams().height = height;
		recorder = new b_2(this, videoPath, previewContainer);
		recorder.a(480, 480, 540 * 1000);
		recorder.a(32000, 44100);
		recorder.a(this);
		recorder.a();
		recorder.a(32-1l);// 最大时长30s
	}

	@Override
	public void onViewClick(int id) {
		switch (id) {
			case R.id.back :
				confirmBack();
				// 返回按钮点击统计
				trackEvent(StatEvents.RECORD_BACK_CLICK);
				break;
			case R.id.done ://录制完成
				finishRecording();
				break;
			case R.id.pause :
				togglePause();
				break;
			case R.id.save :// 保存视频
				save();
				break;
			// Playback is paused before leaving, and any existing title is passed in to be edited;
			// the new one comes back through onActivityResult.
			case R.id.photo : {
					waterMarkView.pause();
					Intent intent = new Intent(this, DiaryContentAddActivity.class);
					if (diaryContent != null)
						intent.putExtra("add_content", diaryContent);
					startActivityForResult(intent, REQUEST_ADD_CONTENT);
					overridePendingTransition(R.anim.dialog_enter, 0);
				}
				// 视频拍摄页编辑标签点击
				trackEvent(StatEvents.RECORD_EDIT_TITLE_CLICK);
				break;
			case R.id.reset :// 删除视频
				// Reset does nothing while a discard or finish is still running.
				if (!finishing) {
					discardRecording();
				}
				break;

		}
	}

	/**
	 * Deletes any file already at videoPath and puts the done and record buttons back in their
	 * inactive state. Done stays unclickable until a(long) reports 3 seconds again.
	 */
	private void resetPreview() {
		File file = new File(videoPath);
		if (file.exists()) {
			file.delete();
		}
		doneButton.setImageResource(R.drawable.done_inactive);
		recordButton.setImageResource(R.drawable.record);
		doneButton.setOnClickListener(null);
		recordButton.setOnClickListener(null);
		minDurationReached = false;
	}

	/**
	 * Clears the recorded time and the finished flag and disables the record layout. finishing
	 * stays true until callback b() re-enables the layout and hides the progress view.
	 */
	private void discardRecording() {
		resetPreview();
		showDeleteProgress();

		recorder.e();
		recordButtonLayout.setEnabled(false);
        this.segmentStartTime=0;
		recordedMillis=0;
		recordingFinished=false;
        finishing=true;
	}

	private void showDeleteProgress() {
		showProgressView(R.layout.progress_content);
		TextView textView = (TextView) progressView.findViewById(R.id.progress_text);
		textView.setText("删除视频中...");
		progressBar.updateProgress(0);
	}

	private void confirmBack() {
		showConfirmDialog(111, "你确定要返回并放弃已拍摄的片段吗", 3, R.string.confirm,
				R.string.cancel);
	}


	@Override
	public void onNegativeClick(int id) {
		super.onNegativeClick(id);
		Logger.log("clickNegativeButton");
	}

	@Override
	public void onPositiveClick(int id) {
		super.onPositiveClick(id);
		cleanupAndFinish();
	}

	/**
	 * Recorder resources are dropped only in stage 0, since switchToPreview has already called
	 * i(). Files are deleted only once recording has finished.
	 */
	private void cleanupAndFinish() {
		if (stage == 0 && recorder!= null) {
			recorder.cancel();
			recorder.i();
		}
		if (recordingFinished) {
			StorageUtils.deleteFile(videoPath);
			StorageUtils.deleteFile(coverPath);
		}
		finish();
	}

	/**
	 * The paused flag chooses between recorder.f() and recorder.g() and swaps the icon, then
	 * flips.
	 */
	private void togglePause() {
		if (paused) {
			recorder.f();
			pauseButton.setImageResource(R.drawable.resume);
		} else {
			recorder.g();
			pauseButton.setImageResource(R.drawable.pause);
		}
		paused = !paused;
	}

	/**
	 * startTime serves as both the file name and the diary id; for example, a time of 123 gives
	 * "<videoDir>/123.mp4" and the id "123".
	 */
	private void createNewVideoFile() {
		startTime = System.currentTimeMillis();
		videoPath = StorageUtils.getVideoDir() + File.separator + startTime
				+ ".mp4";
		Logger.log("filePath=" + videoPath);
		resetPreview();// 初始化预览界面
	}

	/**
	 * segmentStartTime is set before the check, so progress timing starts even when recorder.b()
	 * is skipped.
	 */
	final void startRecording() {
		Logger.log("start record====" + recorder.c());
		segmentStartTime = System.currentTimeMillis();
		if (!recordingFinished && !recorder.c()) {
			recorder.b();
			contentLabel.setVisibility(View.INVISIBLE);
			// 视频拍摄
			trackEvent(StatEvents.VIDEO_SHOOT);
		}
	}

	/**
	 * Adds the running segment to the total. For example, a segment that started 4200 ms ago
	 * raises recordedMillis by 4200, and zeroing the start keeps a second call from counting it
	 * twice.
	 */
	final void pauseRecording() {
		Logger.log("pauseRecord========");
		// 未在录制时没有可累加的时长
		if (segmentStartTime != 0) {
			recordedMillis += System.currentTimeMillis() - segmentStartTime;
			segmentStartTime = 0;
		}
		recorder.h();
		if (!recordingFinished) {
			contentLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets doneRequested before stopping so that the a() callback, if it comes later, still
	 * reaches FinishRunnable.
	 */
	private void finishRecording() {
		Logger.log("done========");
		contentLabel.setVisibility(View.GONE);
		/* 计算录制时间 */
		durationSeconds = recordedMillis / 1000 - 3;
		/* 标记录制完成 ,执行文件保存*/
		doneRequested = true;
		recorder.d();

		hidePreviewControls();
		showProgressAndFinish();
	}

	private void hidePreviewControls() {
		findViewById(R.id.bottom_group).setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Runs from finishRecording and again from callback a() when doneRequested is set.
	 * FinishRunnable is posted only on the call where recordingFinished is already true; otherwise
	 * the recorder is asked to stop.
	 */
	private void showProgressAndFinish() {
		showProgressView(R.layout.progress_content);
		finishing = true;
		/* 录制停止,生成封面 */
		if (recordingFinished) {
			handler.post(new FinishRunnable(this));
		} else {
			recorder.d();
		}
	}

	/**
	 * Builds the cover path from the video path by swapping the extension, so "/dir/123.mp4"
	 * becomes "/dir/123.jpg". It writes a full-quality JPEG and recycles the bitmap, and returns
	 * null without writing if the frame cannot be decoded.
	 */
	final String createCoverImage() throws IOException {
		String coverPath = null;
		Bitmap bitmap = BitmapUtils.decodeFile(videoPath);
		if (bitmap != null) {
			coverPath = videoPath.substring(0, videoPath.lastIndexOf("."))
					+ ".jpg";
			File file = new File(coverPath);
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
		}
		return coverPath;
	}

	/**
	 * Acts only while a segment runs. The bar shows the larger of the clock-based and the
	 * second-based progress, so it never lags either source.
	 */
	@Override
	public void a(long second) {
		Logger.log("onProgressUpdate===="+second);
		if (segmentStartTime != 0) {
			/*录制中变状态 */
			recordButton.setImageResource(R.drawable.record_active);
			setOnClick(R.id.record);
			/*设置完成按钮特效--录制大于3s,变状态*/
			if (!minDurationReached && second >= 3) {
				doneButton.setImageResource(R.drawable.done_active);
				setOnClick(R.id.done);
				minDurationReached = true;
			}

			// For example, with recordedMillis 6000 and elapsed 3000, timeProgress = 9000/300 =
			// 30, while second 8 gives 8*100/30 = 26, so 30 is shown.
			int elapsed = (int) (System.currentTimeMillis() - segmentStartTime);
			int timeProgress = (recordedMillis + elapsed) / 300;//时钟进度
			int secondProgress= (int)second*100/30;//按秒计算的录制进度
			secondProgress=secondProgress>timeProgress?secondProgress:timeProgress;//确定进度

            progressBar.updateProgress(secondProgress);

            Log.i("INFO","INFO:"+recordedMillis+" : "+elapsed+" MAX:"+(recordedMillis + elapsed));
			// Recording stops itself once closed segments plus the running one reach 30000 ms.
			if ((recordedMillis + elapsed)/1000 >=30) {
				finishRecording();
			}
		}
	}

	/**
	 * Shown when camera access is denied.
	 */
	@Override
	public void c() {
		new AlertDialog.Builder(this).setTitle("警告") // 设置对话框标题
				.setMessage("您已禁止摄像头拍摄，请至系统设置打开教练宝摄像头的权限。") // 设置显示的内容
				.setPositiveButton("确定", new DialogOkListener(this))
				.show();
	}

	@Override
	public void d() {
		showToast("警告：麦克风设备权限被禁止，录制的小视频将没有声音！");
	}

	/**
	 * Zeroes segmentStartTime so that later progress updates are ignored.
	 */
	@Override
	public void a() {
		Logger.log("onRecordingFinished========");
		recordingFinished = true;
		segmentStartTime = 0;
		if (doneRequested) {
			showProgressAndFinish();
		}
		hideProgressView();
	}

	/**
	 * Ends a discard by re-enabling the record layout and clearing finishing.
	 */
	@Override
	public void b() {
		recordButtonLayout.setEnabled(true);
		finishing = false;
		hideProgressView();
	}

	@Override
	public void c_() {

	}

	@Override
	public void d_() {

	}

	/**
	 * The recorder is released here only if recording never finished. Errors during release are
	 * logged, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		Logger.log("onDestroy========");
		try {
			if (!recordingFinished) {
				recorder.cancel();
				recorder.i();
			}
			if (waterMarkView != null) {
				waterMarkView.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * In stage 0 the running segment's time is banked and the recorder is told to stop; in stage 1
	 * only playback pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (stage == 0) {
			pauseRecording();
		} else {
			//播放暂停
			waterMarkView.pause();
		}
	}

	/**
	 * Moves to stage 1: the recorder is released and the preview container switches to playback.
	 * Save and the title label become clickable, and the label is aligned left with a 15 dp
	 * indent.
	 */
	final void switchToPreview() {
		stage = 1;
		recorder.i();
		setupPreview();
		findViewById(R.id.edit_group).setVisibility(View.VISIBLE);
		findViewById(R.id.pause).setVisibility(View.GONE);
		findViewById(R.id.save).setVisibility(View.VISIBLE);
		setOnClick(R.id.save);
		setOnClick(R.id.photo);
		contentLabel.setVisibility(View.VISIBLE);
		contentLabel.setText(R.string.video_title_hint);

		contentLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		contentLabel.setPadding(CommonUtils.dpToPx(this, 15), 0, 0, 0);
	}

	private void initRecyclerView() {
		waterMarkAdapter = new WaterMarkAdapter(this);
		waterMarkAdapter.setOnItemClickListener(new WaterMarkClickListener(
				this));
		RecyclerView recyclerView = (RecyclerView) this
				.findViewById(R.id.recyclerView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(waterMarkAdapter);
	}

	@Override
	public void onBackPressed() {
		if (!finishing) {
			onViewClick(R.id.back);
		}
	}

	/**
	 * Replaces the camera preview with a player for videoPath that uses the "default" style; save
	 * stores whatever style is current.
	 */
	private void setupPreview() {
        waterMarkView=new WaterMarkVideoView(this);
        previewContainer.removeAllViews();
        previewContainer.addView(waterMarkView);
        watermarkStyle="default";
        waterMarkView.setWaterMarkStyle(watermarkStyle);
        waterMarkView.loadVideo(videoPath);
        waterMarkView.startPlay();
	}

	/**
	 * The duration is rounded up, so 4200 ms becomes 5 seconds. The saved row is also returned to
	 * the caller under "video".
	 */
	private void save() {
		// 点击保存按钮
		trackEvent(StatEvents.RECORD_SAVE_CLICK);
		// 数据库存储
		DiaryCache video = new DiaryCache();
		video.setId("" + startTime);
		video.setCoverPath(coverPath);
		video.setDuration((int) Math.ceil(recordedMillis / 1000.0f));
		video.setStyle(watermarkStyle);
		video.setVideoPath(videoPath);
		video.setUserId(SessionManager.getUserId());
		// A null or empty title falls back to the current date and time.
		if (diaryContent != null && !diaryContent.equals("")) {
			video.setContent(diaryContent);
		} else {
			video.setContent(DateUtils.formatDate(DateFormat.MMDD_HHMM_CN));
		}

		CheckInApp.getInstance(this).getDatabase().insert(video);
		Intent intent = new Intent();
		intent.putExtra("video", video);
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * Restarts playback so that the new style shows, and keeps it for save.
	 */
	private void applyWatermark(String watermarkStyle) {
        waterMarkView.setWaterMarkStyle(watermarkStyle);
        waterMarkView.stopPlay();
        waterMarkView.startPlay();
		this.watermarkStyle = watermarkStyle;
	}

	/**
	 * Request code 1100 is matched in onResponse.
	 */
	private void requestWaterMarks(){
		initParams();
		//请求水印数据
		params.put("v", "1.3.0");
		sendRequest(1100, params, false);
	}

	/**
	 * Replaces waterMarks with the list from the watermark response.
	 */
	@Override
	public void onResponse(Object resp, int reqCode) {
		super.onResponse(resp, reqCode);
		if (1100 == reqCode) {
			waterMarks = ((CoachWaterMarkResp) resp).WatermarkResponseList;
		}
	}

	// 添加标题后回调
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null or empty title puts the hint text back on the label.
		if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_CONTENT) {
			diaryContent = data.getStringExtra("add_content");
			if (diaryContent != null && !diaryContent.equals("")) {
				contentLabel.setText(diaryContent);
			} else {
				contentLabel.setText(R.string.video_title_hint);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
