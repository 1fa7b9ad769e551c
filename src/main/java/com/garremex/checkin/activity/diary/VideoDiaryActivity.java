/*
 * Shows a watermarked video diary with an editable title and sends it on to the member-invite
 * screen. A new diary (id 0) restores its title draft from shared preferences and saves it again
 * every 5 s under "diarySaveVideo". An existing diary looks for its video in the local cache, at a
 * path built from the URL, and otherwise downloads it under request code 1200 before showing it.
 * Sharing passes the id, type 1, the title and the Diary_Video to InvitedMemberAcativity, and an
 * OK result (request 22) clears the draft and closes the screen. Going back with a title typed
 * opens dialog 111, and choosing textItem1 there clears the draft and exits.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridatra.net.http.FileResponseHandler;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.Diary_Video;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.File;

public class VideoDiaryActivity extends XBaseActivity implements DialogCallback {

    private WaterMarkVideoView videoView;
    private Diary_Video videoDiary;
    private int diaryId;
    private String videoUrl;
    private FrameLayout videoContainer;
    EditText titleInput;

    TextView confirmButton;

    private BaseDialog progressDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mmt_activity_video_diary);
        initViews();
    }

    private void initViews() {
        diaryId = getIntent().getIntExtra("id", 0);
        // For a new diary the video comes from this extra; for an existing one it is replaced once
        // the file is found or downloaded.
        videoDiary = (Diary_Video) getIntent().getSerializableExtra("video");
        videoUrl = getIntent().getStringExtra("videoUrl");
        setOnClickListener(R.id.title_share);
        setOnClickListener(R.id.title_backup);

        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        titleInput = (EditText) findViewById(R.id.input_diary_text);
        confirmButton = (TextView) findViewById(R.id.title_share);


        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        // The video container's height is set to the screen width.
        layoutParams.height = RopUtils.getWidth(this);
        videoContainer.setLayoutParams(layoutParams);

        if (diaryId == 0) {
            // The autosave loop runs only for new diaries, and its first tick comes after 5 s.
            autoSaveHandler.sendEmptyMessageDelayed(0, 5000);
        }
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Share is enabled only when the title is non-blank.
                confirmButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (diaryId == 0) {
            titleInput.setText(SharedPreferencesMgr.getString("diarySaveVideo", ""));
            showVideo();
        } else {
            titleInput.setText(getIntent().getStringExtra("title"));
            // An existing diary's cache file is named after the last segment of its URL.
            File videoFile = new File(buildLocalPath(videoUrl));
            if (videoFile.exists()) {
                videoDiary = new Diary_Video(0l, mApp.getCoachId(), videoFile.getAbsolutePath(), videoUrl, videoUrl, "", "", null, null);
                showVideo();
            } else {
                downloadVideo(videoFile);
            }
        }
    }

    // Keeps the typed title as a draft
    Handler autoSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, the message is dropped and the loop stops.
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0:
                        String content = titleInput.getText().toString();
                        // A blank title is not saved, so an earlier draft stays in place.
                        if (content.trim().length() > 0) {
                            SharedPreferencesMgr.setString("diarySaveVideo", content);
                        }
                        // Reschedules itself; clearDraft removes the pending message to end the
                        // loop.
                        sendEmptyMessageDelayed(0, 5000);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever a video view exists, it is rebuilt and left paused.
        if (videoView != null) {
            showVideo();
            videoView.pause();
        }
    }

    private void downloadVideo(File file) {
        // The downloaded File comes back through onSuccess with request code 1200.
        mBaseApp.mHttpClient.get(this, videoUrl, null, new FileResponseHandler(file, this, 1200));
    }

    private String buildLocalPath(String videoUrl) {
        int index = videoUrl.lastIndexOf(File.separator);
        // substring keeps the separator; for example, "h/a/v.mp4" gives "/v.mp4". A URL with no
        // separator makes substring(-1) throw.
        String videoName = videoUrl.substring(index);
        String videoPath = DataMgr.getVideoCachePath() + File.separator + videoName;
        return videoPath;
    }

    private void showVideo() {
        // A fresh view replaces whatever the container held before.
        videoView = new WaterMarkVideoView(this);
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);
        String path = videoDiary.get_video_watermark_url();
        if (path == null) {
            // A null watermark URL is replaced by the string "default".
            path = "default";
        }
        videoView.setWaterMark(path);
        videoView.setDataSource(videoDiary.get_local_path());
        videoView.play();
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        if (!isFail(response)) {
            super.onSuccess(response, requestCode);
            switch (requestCode) {
                case 1200:
                    if (!isFinishing()) {
                        File file = (File) response;
                        // The video is shown only when the downloaded file actually exists.
                        if (file.exists()) {
                            videoDiary = new Diary_Video(0l, mApp.getCoachId(), file.getAbsolutePath(), videoUrl, videoUrl, "", "", null, null);
                            showVideo();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 22:
                if (resultCode == RESULT_OK) {
                    clearDraft();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.title_share:
                // Needs a non-blank title; playback is paused before the invite screen opens.
                if (this.titleInput.getText().toString().trim().length() > 0) {
                    if (videoView != null) {
                        videoView.pause();
                    }
                    Intent intent = new Intent(this, InvitedMemberAcativity.class);
                    intent.putExtra("id",diaryId);
                    intent.putExtra("type", 1);
                    intent.putExtra("title", this.titleInput.getText().toString());
                    intent.putExtra("videoComments", videoDiary);
                    startActivityForResult(intent, 22);
                    RopUtils.showInAnim(this);
                } else {
                    showToast("请添加文字");
                }
                break;

            case R.id.title_backup:
                // A non-blank title opens dialog 111 instead of exiting directly.
                if(this.titleInput.getText().toString().trim().length() > 0) {
                    progressDialog = new BaseDialog(this, 111, R.array.mmt_exit_draft_dialog, 0, this, true);
                    progressDialog.show();
                    return;
                }
                clearDraft();
                finish();
                RopUtils.showOutAnim(this);
                break;
            default:
                break;
        }
    }

    /**
     * Always stops autosaving, but blanks the stored draft only for new diaries, since existing
     * ones never wrote it.
     */
    public void clearDraft() {
        autoSaveHandler.removeMessages(0);
        if (diaryId == 0) {
            SharedPreferencesMgr.setString("diarySaveVideo", "");
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDialogItemClick(int id, int result) {
        switch (id) {
            case 111:
                switch (result) {
                    case R.id.textItem1:

                        clearDraft();
                        finish();
                        RopUtils.showOutAnim(this);
                        break;
                    default:
                        break;
                }

                // The dialog is dismissed whatever item was chosen.
                progressDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
