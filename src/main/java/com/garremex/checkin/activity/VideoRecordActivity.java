/*
 * Records a square clip with a hold-to-record button, then switches the same screen to a playback
 * view where a watermark and description can be chosen before saving. A long press starts the
 * video SDK, and lifting the finger pauses it. onProgressUpdate adds the held time to
 * lastRecordTime to drive the progress bar and enable the drop and done buttons. done() stops the
 * recorder and waits for onRecordingFinished before it writes a JPEG thumbnail and swaps the
 * camera preview for a WaterMarkVideoView. save() writes a Diary_Video row and returns it as the
 * activity result.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.video.TaldelorVideoListener;
import com.taldelor.video.TaldelorVideoSDK;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.video.CoachWaterMarkResp;
import com.garremex.checkin.model.video.WaterMarkEntity;
import com.garremex.checkin.view.CircleImageView;
import com.garremex.checkin.view.TextureVideoView;
import com.garremex.checkin.view.VideoProgressBar;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;
import com.garremex.libffmpeg.BaseExecuteHandler;
import com.garremex.libffmpeg.FFMpegUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 视频录制
 */
@SuppressLint("NewApi")
public class VideoRecordActivity extends XBaseActivity implements TaldelorVideoListener, TextureVideoView.MediaPlayerListener {

    ImageView btnDrop;
    ImageView btnDone;
    ImageView btnFlash;
    FrameLayout mPreview;
    VideoProgressBar mProgressBar;
    private TaldelorVideoSDK mTaldelorVideoSDK;
    TextView mTxtShowTips;
    Button btnRecord;
    WaterMarkVideoView mVideoView;
    Handler handler;
    public ArrayList<WaterMarkEntity> mWatermarkList;
    RecyclerAdapter mRecyclerAdapter;
    /**
     * Target file of the recorder, named from startTime in the video cache directory; the
     * thumbnail path is derived from it by swapping the extension.
     */
    String mVideoFilePath;
    /** 0 录制，1 预览 */
    private int step;
    /**
     * Set once the SDK reports at least 3 seconds, at which point done is enabled; cleared by
     * doDel.
     */
    boolean isAvailable;
    /**
     * True after the SDK reports onRecordingFinished; no more segments can start, and quitting
     * deletes the files.
     */
    boolean isFinish;
    /**
     * Set only by done(), so onRecordingFinished moves on to thumbnail and preview only when the
     * user asked to finish.
     */
    boolean needFilter;
    long startTime;
    private boolean flashSwitchFlag;
    /**
     * Wall-clock start of the segment being held, or 0 when no segment is running; countSegment
     * and onProgressUpdate both test for 0.
     */
    private long recordStartTime;
    String blurVideoPath;
    String waterMarkVideoPath;
    String mWatermarkPath;
    /*** 对应的jpg 预览图地址*/
    String mThumbnailPath;

    /**滤镜起始时间基于真实的录制时间，单位秒**/
    int filterStartTime;
    /**
     * Milliseconds recorded across all finished segments, capped at MAX_RECORD_DURATION * 1000.
     */
    private int lastRecordTime;
    String mWaterMarkUrl;

    /**
     * Height equals width, so output is square, matching the preview frame that initSDK makes
     * square.
     */
    static final int VIDEO_WIDTH = 480;
    static final int VIDEO_HEIGHT = VIDEO_WIDTH;
    static final int VIDEO_BITRATE = 540 * 1000;
    /**
     * Seconds; multiplied by 1000 wherever it is compared with millisecond counts.
     */
    static final int MAX_RECORD_DURATION = 15;
    static final int SOUND_BITRATE = 64 * 1000 / 2;
    static final int SOUND_SAMPLE_RATE = 44100;

    /**
     * While true, back presses and the drop button are ignored; set during reset and thumbnail
     * generation, cleared by onResetFinished or after the preview is shown.
     */
    boolean isProcessing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        handler = new Handler();
        initView();
        initRecycle();
        initSDK();
        loadWaterMark();
        onEvent(StatisticKey.EVENT_VIDEO_NEW_DIARY);
    }

    private void initView() {
        mTxtShowTips = (TextView) findViewById(R.id.txt_tips);
        btnDone = (ImageView) findViewById(R.id.btn_done);
        btnDrop = (ImageView) findViewById(R.id.btn_drop);
        btnFlash = (ImageView) findViewById(R.id.btn_flash);
        mProgressBar = (VideoProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setDuration(MAX_RECORD_DURATION);
        setOnClickListener(R.id.btn_cancel);
        setOnClickListener(R.id.btn_record);
        setOnClickListener(R.id.btn_done);
        setOnClickListener(R.id.btn_drop);
        setOnClickListener(R.id.btn_flash);
        btnRecord = (Button) findViewById(R.id.btn_record);
        btnRecord.setOnLongClickListener(new LongClick());
        // Returns false so the long-click listener still gets the press that starts recording;
        // only the release is handled here.
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 到最大时长时录制器已自行停止，片段仍在按住中（提示被隐藏）
                    if (mTaldelorVideoSDK.isStarted() || mTxtShowTips.getVisibility() == View.INVISIBLE) {
                        // The statistic is sent only for segments shorter than the maximum, e.g.
                        // 4200 ms is logged but a 15000 ms hold is not.
                        long time = System.currentTimeMillis() - recordStartTime;
                        if (time < (MAX_RECORD_DURATION * 1000)) {
                            onEvent(StatisticKey.EVENT_VIDEO_RECORD_TIME, "" + time);
                        }
                        pauseRecord();
                    }
                }
                return false;
            }
        });
    }

    private void initSDK() {
        // Must run before the SDK is built, since mVideoFilePath is passed to its constructor.
        initTempFile();
        mPreview = (FrameLayout) findViewById(R.id.camera_preview);
        int w = RopUtils.getWidth(this);
        ViewGroup.LayoutParams l = mPreview.getLayoutParams();
        // Gives the preview frame a height equal to its width to match the square video size.
        l.height = w;
        mTaldelorVideoSDK = new TaldelorVideoSDK(this, mVideoFilePath, mPreview);
        mTaldelorVideoSDK.setVideoParameters(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE);
        mTaldelorVideoSDK.setAudioParmeters(SOUND_BITRATE, SOUND_SAMPLE_RATE);
        mTaldelorVideoSDK.initSDK();
        mTaldelorVideoSDK.setTaldelorVideoListener(this);
        // Listener and limits are set after initSDK(); the limit is in seconds, matching the
        // constant.
        mTaldelorVideoSDK.setMaxRecorderDuration(MAX_RECORD_DURATION);
    }

    @Override
    public void treatClickEvent(int id) {
        switch (id) {
            case R.id.btn_cancel:
                showCancelDialog();
                onEvent(StatisticKey.EVENT_VIDEO_CANCEL);
                break;
            case R.id.btn_flash:
                openFlash();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.txt_tips:
                mVideoView.pause();
                Intent in = new Intent(this, VideoDescInputActivity.class);
                // Passes back any description already entered so the input screen can show it; the
                // result arrives in onActivityResult.
                if(videoDesc != null){
                    in.putExtra("desc", videoDesc);
                }
                startActivityForResult(in, REQ_ID_ADD_VIDEO_DESC);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                onEvent(StatisticKey.EVENT_VIDEO_DESC_PRESS);
                break;
            case R.id.btn_drop:
                // Ignored while a reset or processing is under way, so only one SDK reset runs at
                // a time.
                if (!isProcessing) {
                    reset();
                }
                break;
            case R.id.btn_done:
                done();
                break;
            default:
                break;
        }
    }

    /**
     * 只删除视频，不修改进度条
     */
    private void doDel() {
        // Deletes only the output file; lastRecordTime and the progress bar are left to the
        // caller.
        File mp4 = new File(mVideoFilePath);
        if (mp4.exists()) {
            mp4.delete();
        }
        btnDone.setImageResource(R.drawable.video_done);
        btnDrop.setImageResource(R.drawable.video_delete);
        // Removes click handling from done and drop until onProgressUpdate restores it during the
        // next segment.
        btnDone.setOnClickListener(null);
        btnDrop.setOnClickListener(null);
        isAvailable = false;
    }

    /**
     * Discards everything recorded: file, progress and counters. The record button stays disabled
     * and the dialog stays open until the SDK calls onResetFinished.
     */
    private void reset() {
        doDel();
        decreaseProgress();
        mTaldelorVideoSDK.reset();
        btnRecord.setEnabled(false);
        recordStartTime = 0;
        lastRecordTime = 0;
        isFinish = false;
        isProcessing = true;
    }

    /**
     * The dialog opened here is closed by onResetFinished or onRecordingFinished, not by this
     * method.
     */
    private void decreaseProgress() {
        showCustomDialog(R.layout.dialog_video_process);
        TextView dialog = (TextView) mCustomDialog.findViewById(R.id.txt);
        dialog.setText("删除视频中...");
        mProgressBar.setProgress(0);
    }

    private void showCancelDialog() {
        showCustomDialog(111, "你确定要返回并放弃已拍摄的片段吗", 3, R.string.global_sure, R.string.global_cancel);
    }

    @Override
    public void clickNegativeButton(int dialogId) {
        super.clickNegativeButton(dialogId);
        ILog.d("clickNegativeButton");
    }

    @Override
    public void clickPositiveButton(int dialogId) {
        super.clickPositiveButton(dialogId);
        quitWithoutSave();
    }

    /**
     * In the recording step the camera is still held, so the SDK is cancelled and released; in
     * preview toVideoPreview has already released it.
     */
    private void quitWithoutSave() {
        if (step == 0) {
            mTaldelorVideoSDK.cancel();
            mTaldelorVideoSDK.releaseCamera();
        }
        // Files exist only once recording has finished; if thumbnail creation failed
        // mThumbnailPath is null and is passed as is.
        if (isFinish) {
            DataMgr.delFile(mVideoFilePath);
            DataMgr.delFile(mThumbnailPath);
        }
        finish();
    }

    private void openFlash() {
        // The flag starts false, so the first tap turns the flash off and shows the unselected
        // icon; the second tap turns it on, and so on alternately.
        if (flashSwitchFlag) {
            mTaldelorVideoSDK.openFlash();
            btnFlash.setImageResource(R.drawable.video_flash_selected);
        } else {
            mTaldelorVideoSDK.closeFlash();
            btnFlash.setImageResource(R.drawable.video_flash_unselect);
        }
        flashSwitchFlag = !flashSwitchFlag;
    }

    private void initTempFile() {
        // startTime in milliseconds names the file and later becomes the saved entry's create
        // time, e.g. 123 gives <cache>/123.mp4.
        startTime = System.currentTimeMillis();
        mVideoFilePath = DataMgr.getVideoCachePath() + File.separator + startTime + ".mp4";
        ILog.d("filePath=" + mVideoFilePath);
        // Clears any file at that path and resets done/drop to their inactive state before
        // recording begins.
        doDel();
    }

    /**
     * recordStartTime is set even when no start happens, so a later pauseRecord still counts the
     * held time.
     */
    private void startRecord() {
        ILog.d("start record====" + mTaldelorVideoSDK.isStarted());
        recordStartTime = System.currentTimeMillis();
        // Starting is refused after the recording has finished, or while the SDK is already
        // running.
        if (!isFinish && !mTaldelorVideoSDK.isStarted()) {
            mTaldelorVideoSDK.start();
            mTxtShowTips.setVisibility(View.INVISIBLE);
            onEvent(StatisticKey.EVENT_VIDEO_RECORD);
        }
    }

    private void pauseRecord() {
        ILog.d("pauseRecord========");
        // The held time is added before pausing, so lastRecordTime is complete by the time the
        // tips reappear.
        countSegment();
        mTaldelorVideoSDK.pause();
        if (!isFinish) {
            mTxtShowTips.setVisibility(View.VISIBLE);
        }
    }

    /** 把正在录的一段（若有）计入已录时长，不超过最大时长 */
    private void countSegment() {
        // Adds the open segment and clamps, e.g. 12000 ms stored plus a 5000 ms hold gives
        // min(17000, 15000) = 15000.
        if (recordStartTime != 0) {
            lastRecordTime = Math.min(lastRecordTime + (int) (System.currentTimeMillis() - recordStartTime), MAX_RECORD_DURATION * 1000);
            recordStartTime = 0;
        }
    }

    /**
     * Called from the done button, which is enabled only after 3 seconds of recording.
     */
    private void done() {
        ILog.d("done========");
        mTxtShowTips.setVisibility(View.GONE);
        // Whole seconds recorded minus 3, e.g. 9500 ms gives 9 - 3 = 6.
        filterStartTime = (lastRecordTime / 1000) - 3;

        needFilter = true;
        // Stopping is asynchronous; the SDK answers with onRecordingFinished, which sees
        // needFilter and calls startFilter again.
        mTaldelorVideoSDK.stop();
        hideRecordViews();
        // On this first call isFinish is usually false, so startFilter just shows the dialog and
        // stops again; the real work happens on the second call from onRecordingFinished.
        startFilter();
    }

    private void hideRecordViews() {
        findViewById(R.id.layout_record_bottom).setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Runs twice in the normal finish path: once from done(), and once from onRecordingFinished
     * after isFinish is true.
     */
    private void startFilter() {
        showCustomDialog(R.layout.dialog_video_process);
        isProcessing = true;
        // Posting to the main-thread handler lets the progress dialog appear before the thumbnail
        // is written.
        if (isFinish) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mThumbnailPath = createThumbnailOfVideo();
                        ILog.d("thumbnailPath========" + mThumbnailPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 生成完jpg文件后再切换到预览框
                    isProcessing = false;
                    toVideoPreview();
                    cancelCustomDialog();
                }
            });
        } else {
            // Not finished yet, so stop is requested; processing continues when the SDK reports
            // completion.
            mTaldelorVideoSDK.stop();
        }

    }

    private void addBlurFilter() {
        FFMpegUtil mFFMpegUtil = FFMpegUtil.getInstance(mApp);
        blurVideoPath = mVideoFilePath.replace(".mp4", "_blur.mp4");
        mFFMpegUtil.blurFilter(filterStartTime + "", "15", mVideoFilePath, blurVideoPath, new BaseExecuteHandler() {

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                showToast("视频生成失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void addWarterMark() {
        FFMpegUtil mFFMpegUtil = FFMpegUtil.getInstance(mApp);
        waterMarkVideoPath = mVideoFilePath.replace(".mp4", "_watermark.mp4");
        mFFMpegUtil.blurWaterMark(filterStartTime + "", "15", blurVideoPath, waterMarkVideoPath, mWatermarkPath, new BaseExecuteHandler() {

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                showToast("视频生成失败");
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 生成视频预览小图片
     *
     * @throws IOException
     */
    private String createThumbnailOfVideo() throws IOException {
        // Returns null when no frame can be extracted; no file is written in that case.
        String thumbnailPath = null;
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mVideoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            //生成文件名称
            thumbnailPath = mVideoFilePath.substring(0, mVideoFilePath.lastIndexOf(".")) + ".jpg";
            File mImageFile = new File(thumbnailPath);
            FileOutputStream outputStream = new FileOutputStream(mImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();
        }
        return thumbnailPath;
    }

    /**
     * Called by the SDK while recording, with duration compared against seconds. Work is done only
     * while a segment is held (recordStartTime non-zero).
     */
    @Override
    public void onProgressUpdate(long duration) {
        ILog.d("onProgressUpdate====" + duration);
        if (recordStartTime != 0) {
            btnDrop.setImageResource(R.drawable.btn_drop_selector);
            setOnClickListener(R.id.btn_drop);
            // Done becomes usable once, at 3 seconds; isAvailable stops it from being
            // re-registered on every update.
            if (!isAvailable && duration >= 3) {
                btnDone.setImageResource(R.drawable.btn_done_selector);
                setOnClickListener(R.id.btn_done);
                isAvailable = true;
            }
            int videoTime = (int) (System.currentTimeMillis() - recordStartTime);
            // Both values are percentages of the 15-second limit. Elapsed ms / 150 gives e.g.
            // (4500 + 1500) / 150 = 40; the SDK duration 6 gives 6 * 100 / 15 = 40. The larger
            // value is shown.
            int i = (lastRecordTime + videoTime) / 150;
            int j = ((int) duration) * 100 / MAX_RECORD_DURATION;
            mProgressBar.setProgress(j > i ? j : i);
        }
    }

    /**
     * Fired when the SDK stops, either after done() or by itself at the maximum duration. Only the
     * done path has needFilter set and moves to preview.
     */
    @Override
    public void onRecordingFinished() {
        ILog.d("onRecordingFinished========");
        isFinish = true;
        // Counts a segment still held when the SDK stopped by itself at the limit.
        countSegment();
        if (needFilter) {
            startFilter();
        }
        // Closes whatever process dialog is open; when startFilter has just posted its work, the
        // posted task closes its dialog again after the preview is shown.
        cancelCustomDialog();
    }

    /**
     * SDK callback ending reset(): recording is allowed again and the "deleting" dialog is
     * dismissed.
     */
    @Override
    public void onResetFinished() {
        btnRecord.setEnabled(true);
        isProcessing = false;
        cancelCustomDialog();
    }

    @Override
    protected void onDestroy() {
        ILog.d("onDestroy========");
        try {
            // The camera is cancelled and released only if recording never finished; otherwise the
            // preview step already released it.
            if (!isFinish) {
                mTaldelorVideoSDK.cancel();
                mTaldelorVideoSDK.releaseCamera();
            }
            if (mVideoView != null) {
                mVideoView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * In the recording step the open segment is counted and the SDK paused; in preview (step 1)
     * only playback is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 在没有转到下一步的时候，可以暂停拍摄，获取输入框焦点等等
        if (step == 0) {
            pauseRecord();
        } else {
            // 切换到视频预览界面，不需要做这些操作
            mVideoView.pause();
        }
    }

    /**
     * Long press is the only thing that calls startRecord; the touch listener ends the segment on
     * release.
     */
    class LongClick implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            startRecord();
            return true;
        }
    }

    /**
     * 1.	手动拍摄结束
     * 2.	自动达到最大时长结束
     * <p/>
     * 之后切换到视频播放、水印编辑页面
     */
    private void toVideoPreview() {
        // Setting step to 1 changes how onPause and quitWithoutSave behave; the camera is released
        // before the player takes over the preview frame.
        step = 1;
        mTaldelorVideoSDK.releaseCamera();
        addVideoPlayerView();
        findViewById(R.id.layout_filter_bottom).setVisibility(View.VISIBLE);
        // 隐藏闪光灯按钮
        findViewById(R.id.btn_flash).setVisibility(View.GONE);
        // 显示保存
        findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        setOnClickListener(R.id.btn_save);
        setOnClickListener(R.id.txt_tips);
        mTxtShowTips.setVisibility(View.VISIBLE);
        mTxtShowTips.setText(R.string.add_video_desc);
        mTxtShowTips.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTxtShowTips.setPadding(RopUtils.convertDipOrPx(this, 15), 0, 0, 0);
    }

    //视频水印列表控件
    private void initRecycle() {
        // Clicks go to the adapter, which decides whether a position becomes the selection.
        mRecyclerAdapter = new RecyclerAdapter();
        mRecyclerAdapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View obj, int position) {
                mRecyclerAdapter.setSelectedItem(position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizantal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Lets holders pass their adapter position back to the adapter's selection logic.
     */
    private static interface RecyclerViewItemClickListener {
        void onItemClick(View obj, int position);
    }

    /**
     * Shows three fixed entries (apply, none, default) followed by the loaded watermark list, so
     * list item k is at position k + 3.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        RecyclerViewItemClickListener mListener;

        /**
         * Before the list arrives, or if it is null, only the three fixed entries are shown.
         */
        @Override
        public int getItemCount() {
            // 前3个固定子项：申请， 无， 默认
            return mWatermarkList == null ? 3 : mWatermarkList.size() + 3;
        }

        /**
         * Positions 0 to 2 map to types -1, 0 and 1; every later position is type 2 and fills its
         * text and logo from the list.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            WaterMarkHolder holder = (WaterMarkHolder) viewHolder;
            if (curSelectedIndex == position) {
                holder.setSelected(true);
            } else {
                holder.setSelected(false);
            }
            if (position == 0) {
                holder.setType(-1);
            } else if (position == 1) {
                holder.setType(0);
            } else if (position == 2) {
                holder.setType(1);
            } else {
                holder.setType(2);
                holder.setData(mWatermarkList.get(position - 3));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            View v = LayoutInflater.from(VideoRecordActivity.this).inflate(R.layout.grid_org_simple_item, viewGroup, false);
            WaterMarkHolder item = new WaterMarkHolder(v, mListener);
            ILog.d("onCreateViewHolder");
            return item;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
            mListener = listener;
        }

        /**
         * Starts at the default entry, matching the default watermark that addVideoPlayerView
         * applies.
         */
        private int curSelectedIndex = 2;/**0添加 1无 2默认*/

        /**
         * Clicking the selected entry again does nothing. Position 0 opens the apply screen
         * without moving the selection, because only positions above 0 are stored and redrawn.
         */
        public void setSelectedItem(int position) {
            if (position != curSelectedIndex) {
                //申请
                if (position == 0) {
                    Intent in = new Intent(VideoRecordActivity.this, ApplyWaterMarkActivity.class);
                    startActivity(in);
                    //无
                } else if (position == 1) {
                    setWaterMark(null);
                    onEvent(StatisticKey.EVENT_VIDEO_WATERMARK_NONE);
                    //默认
                } else if (position == 2) {
                    setWaterMark("default");
                    onEvent(StatisticKey.EVENT_VIDEO_WATERMARK_DEFAULT);
                    //选中的水印
                } else {
                    setWaterMark(mWatermarkList.get(position - 3).videoWaterImage);
                    onEvent(StatisticKey.EVENT_VIDEO_WATERMARK);
                }
                if (position > 0) {
                    curSelectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each holder keeps the shared listener and reports its current position on click, so recycled
     * views still report the right item.
     */
    class WaterMarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int type;//-1 申请  0 无 1 默认 2选中的水印
        boolean isSelected;
        RecyclerViewItemClickListener mListener;
        CircleImageView imgIcon;
        TextView txtDesc;

        public WaterMarkHolder(View itemView, RecyclerViewItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            mListener = listener;
            imgIcon = (CircleImageView) itemView.findViewById(R.id.logo_iv);
            txtDesc = (TextView) itemView.findViewById(R.id.organName);
            if (getPosition() == 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                lp.leftMargin = RopUtils.convertDipOrPx(VideoRecordActivity.this, 17);
            }
        }

        /**
         * Border width is reset to 5 on each bind because holders are reused; only the apply entry
         * sets it to 0. Type 2 leaves text and image to setData.
         */
        public void setType(int newType) {
            type = newType;
            imgIcon.setBorderWidth(5);
            if (type == -1) {
                imgIcon.setBorderWidth(0);
                imgIcon.setImageResource(R.drawable.class_detail_add_student_add);
                txtDesc.setText("申请水印");
            } else if (type == 0) {
                imgIcon.setImageResource(R.drawable.white);
                txtDesc.setText("无");
            } else if (type == 1) {
                imgIcon.setImageResource(R.drawable.water_mark_default_2);
                txtDesc.setText("教练宝");
            }
        }

        /**
         * Selected and unselected states each set both the icon border and the label color, so a
         * recycled holder never keeps the old look.
         */
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
            if (isSelected) {
                imgIcon.setBorderColor(-16720385);
                txtDesc.setTextColor(-16720385);
            } else {
                imgIcon.setBorderColor(-5789785);
                txtDesc.setTextColor(-10066330);
            }

        }

        /**
         * Shows the placeholder drawable while the logo loads from the entity's URL.
         */
        public void setData(WaterMarkEntity entity) {
            txtDesc.setText(entity.shortName);
            BaseImageLoader.loadWebImage(VideoRecordActivity.this, imgIcon, R.drawable.white, entity.logoImage);
        }

        /**
         * getPosition() is read at click time rather than stored, so positions stay correct after
         * the list changes.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Swaps the camera preview for the player inside the same frame and plays the recorded file
     * with the default watermark, matching the adapter's initial selection.
     */
    private void addVideoPlayerView() {
        mVideoView = new WaterMarkVideoView(this);
        mPreview.removeAllViews();
        mPreview.addView(mVideoView);
        mWaterMarkUrl = "default";
        mVideoView.setWaterMark(mWaterMarkUrl);
        mVideoView.setDataSource(mVideoFilePath);
        mVideoView.play();
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onVideoPrepared() {

    }

    /**
     * Back does nothing during processing; otherwise it asks for confirmation through the same
     * path as the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (!isProcessing) {
            treatClickEvent(R.id.btn_cancel);
        }
    }

    /**
     * Expects the preview step: mThumbnailPath, lastRecordTime and mWaterMarkUrl have been set by
     * then. The row is inserted before finishing, and the same entity is returned to the caller.
     */
    private void save() {
        onEvent(StatisticKey.EVENT_VIDEO_SAVE);
        Diary_Video entity = new Diary_Video();
        entity.set_create_time(startTime + "");
        entity.set_img_thumbnail(mThumbnailPath);
        // Milliseconds are rounded up to whole seconds, e.g. 9500 ms is stored as 10.
        entity.set_video_duration((int) (Math.ceil(lastRecordTime / 1000f)));
        entity.set_video_watermark_url(mWaterMarkUrl);
        entity.set_local_path(mVideoFilePath);
        entity.set_coach_id(mApp.getCoachId());
        // An empty or missing description is replaced by the current time formatted as month-day
        // hour:minute.
        if(videoDesc != null && !videoDesc.equals("")){
            entity.set_video_desc(videoDesc);
        }else{
            entity.set_video_desc(DateUtil.formatCurTime(DateUtil.DateFormat.MMDD_HHMM_CN));
        }
        Diary_VideoDao videoDao = CheckInApp.getDaoSession(this).getDiary_VideoDao();
        videoDao.insert(entity);
        Intent in = new Intent();
        in.putExtra("video",entity);
        setResult(RESULT_OK,in);
        finish();
    }

    /**
     * null means no watermark and "default" means the built-in one; playback restarts so the
     * change shows at once, and the value is kept for save().
     */
    private void setWaterMark(String url) {
        mVideoView.setWaterMark(url);
        mVideoView.stop();
        mVideoView.play();
        mWaterMarkUrl = url;
    }

    /**
     * 可申请的水印列表
     */
    private void loadWaterMark() {
        // The response comes back in onSuccess under the same request type and fills the adapter.
        initParam();
        mParams.put("v", "1.3.0");
        sendRequest(1100, mParams, false);
    }

    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        // Filters on the request type sent by loadWaterMark; the new list is shown after the three
        // fixed entries.
        if (1100 == reqType) {
            CoachWaterMarkResp resp = (CoachWaterMarkResp) obj;
            mWatermarkList = resp.WatermarkResponseList;
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /** 填写视频描述 */
    private static int REQ_ID_ADD_VIDEO_DESC = 1111;
    String videoDesc;

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed result from the description screen is used; an empty description puts
        // the default prompt back on the tips view.
        if (resultCode == RESULT_OK && requestCode == REQ_ID_ADD_VIDEO_DESC) {
            videoDesc = data.getStringExtra("desc");
            if(videoDesc != null && !videoDesc.equals("")){
                mTxtShowTips.setText(videoDesc);
            }else{
                mTxtShowTips.setText(R.string.add_video_desc );
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
