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

import com.pridatra.http.handler.FileResponseHandler;
import com.pridatra.prefs.Preferences;
import net.HttpHelper;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.common.StorageUtils;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.DiaryCache;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.File;

public class VideoDiaryActivity extends XBaseActivity implements DialogCallback {

    private WaterMarkVideoView videoView;
    private DiaryCache videoDiary;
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
        videoDiary = (DiaryCache) getIntent().getSerializableExtra("video");
        videoUrl = getIntent().getStringExtra("videoUrl");
        bindClick(R.id.title_share);
        bindClick(R.id.title_backup);

        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        titleInput = (EditText) findViewById(R.id.input_diary_text);
        confirmButton = (TextView) findViewById(R.id.title_share);


        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.height = CommonUtils.getScreenWidth(this);
        videoContainer.setLayoutParams(layoutParams);

        autoSaveHandler.sendEmptyMessageDelayed(0, 5000);
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (diaryId == 0) {
            titleInput.setText(Preferences.getString("diarySaveVideo", ""));
            showVideo();
        } else {
            titleInput.setText(getIntent().getStringExtra("title"));
            File videoFile = new File(buildLocalPath(videoUrl));
            if (videoFile.exists()) {
                videoDiary = new DiaryCache(0l, UserInfo.getCoachId(), videoFile.getAbsolutePath(), videoUrl, videoUrl, "", "", null, null);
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
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0:
                        String content = titleInput.getText().toString();
                        if (content.trim().length() > 0) {
                            Preferences.putString("diarySaveVideo", content);
                        }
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
        if (videoView != null) {
            showVideo();
            videoView.pausePlay();
        }
    }

    private void downloadVideo(File file) {
        HttpHelper.download(this, videoUrl, null, new FileResponseHandler(file, this, 1200));
    }

    private String buildLocalPath(String videoUrl) {
        int index = videoUrl.lastIndexOf(File.separator);
        String videoName = videoUrl.substring(index);
        String videoPath = StorageUtils.getVideoDir() + File.separator + videoName;
        return videoPath;
    }

    private void showVideo() {
        videoView = new WaterMarkVideoView(this);
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);
        String path = videoDiary.getLabel();
        if (path == null) {
            path = "default";
        }
        videoView.setLabel(path);
        videoView.setVideoPath(videoDiary.getPath());
        videoView.startPlay();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if (!isErrorResponse(response)) {
            super.onResponse(response, requestCode);
            switch (requestCode) {
                case 1200:
                    if (!isFinishing()) {
                        File file = (File) response;
                        if (file.exists()) {
                            videoDiary = new DiaryCache(0l, UserInfo.getCoachId(), file.getAbsolutePath(), videoUrl, videoUrl, "", "", null, null);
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
    public void onViewClicked(int id) {
        super.onViewClicked(id);
        switch (id) {
            case R.id.title_share:
                if (this.titleInput.getText().toString().trim().length() > 0) {
                    if (videoView != null) {
                        videoView.pausePlay();
                    }
                    Intent intent = new Intent(this, InvitedMemberAcativity.class);
                    intent.putExtra("id",diaryId);
                    intent.putExtra("type", 1);
                    intent.putExtra("title", this.titleInput.getText().toString());
                    intent.putExtra("videoComments", videoDiary);
                    startActivityForResult(intent, 22);
                    CommonUtils.animateEnter(this);
                } else {
                    showToast("请添加文字");
                }
                break;

            case R.id.title_backup:
                if(this.titleInput.getText().toString().trim().length() > 0) {
                    progressDialog = new BaseDialog(this, 111, R.style.mmt_exit_draft_dialog, 0, this, true);
                    progressDialog.show();
                    return;
                }
                clearDraft();
                finish();
                CommonUtils.animateExit(this);
                break;
            default:
                break;
        }
    }

    public void clearDraft() {
        autoSaveHandler.removeMessages(0);
        Preferences.putString("diarySaveVideo", "");
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pausePlay();
        }
        super.onPause();
    }

    @Override
    public void onDialogClick(int id, int result) {
        switch (id) {
            case 111:
                switch (result) {
                    case R.id.dialog_btn_positive:
                        clearDraft();
                        finish();
                        CommonUtils.animateExit(this);
                        break;
                    default:
                        break;
                }

                progressDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
