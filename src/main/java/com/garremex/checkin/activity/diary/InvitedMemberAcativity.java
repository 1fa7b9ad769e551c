package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.SimpleCourseActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.ActivityCallback;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.UploadItem;
import com.garremex.checkin.common.UploadManager;
import com.garremex.checkin.model.diary.CommentsEntity;
import com.garremex.checkin.model.diary.CommentsItemEntity;
import com.garremex.checkin.model.diary.CreateDiaryResp;
import com.garremex.checkin.model.diary.SimpleDiaryItemEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.db.Diary_Video;

import java.util.ArrayList;

/**
 * 发布日记：选择邀请阅读的学员后创建(或更新)日记并上传图片/视频。
 * 文字图片日记(type 0)的 comments 为 ArrayList&lt;SimpleDiaryItemEntity&gt;，视频日记(type 1)的 videoComments 为 Diary_Video。
 */
public class InvitedMemberAcativity extends XBaseActivity implements ActivityCallback {
    private static final int REQ_MEMBER = 1;
    private static final int REQ_SHARE = 2;

    private int diaryId;
    private int type;
    private String title;
    private ArrayList<SimpleDiaryItemEntity> comments;
    private Diary_Video video;
    private ArrayList<SimpleMemberEntity> members = new ArrayList<SimpleMemberEntity>();
    /** 需要上传的本地文件，顺序与 comments 中的图片/视频一致 */
    private ArrayList<String> localFiles = new ArrayList<String>();
    private CreateDiaryResp resp;
    private TextView membersText;
    private TextView publishButton;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_member);
        diaryId = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        // Type 0 uses comments and type 1 uses video; the other one may be null.
        comments = (ArrayList<SimpleDiaryItemEntity>) getIntent().getSerializableExtra("comments");
        video = (Diary_Video) getIntent().getSerializableExtra("videoComments");
        membersText = (TextView) findViewById(R.id.invite_members);
        publishButton = (TextView) findViewById(R.id.invite_publish);
        setOnClickListener(R.id.invite_back);
        setOnClickListener(R.id.invite_select);
        setOnClickListener(R.id.invite_publish);
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.invite_back:
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.invite_select:
                startActivityForResult(new Intent(this, SimpleCourseActivity.class), REQ_MEMBER);
                RopUtils.showInAnim(this);
                break;
            case R.id.invite_publish:
                publish();
                break;
        }
    }

    /**
     * A non-zero diaryId sends 10038 with that id. 0 sends 10037 with the current location, which
     * is 0,0 when there is no fix.
     */
    private void publish() {
        initParam();
        mParams.put("content", title);
        mParams.put("saveType", "0");
        mParams.put("comments", buildComments());
        // Re-enabled only on a failed response or a failed upload.
        publishButton.setEnabled(false);
        if (diaryId != 0) {
            mParams.put("diaryId", diaryId);
            mParams.put("v", "1.2.1");
            sendRequest(10038, mParams, false);
        } else {
            mParams.put("v", "1.3.0");
            mParams.put("longitude", mApp.getLongitude() + "");
            mParams.put("latitude", mApp.getLatitude() + "");
            sendRequest(10037, mParams, false);
        }
    }

    private String buildComments() {
        CommentsEntity e = new CommentsEntity();
        // Rebuilt on every publish so the file order matches the items being sent.
        localFiles.clear();
        // A video diary sends one item. The files are the video, then the thumbnail, but only when
        // the thumbnail is local and has an extension.
        if (type == 1) {
            CommentsItemEntity item = new CommentsItemEntity();
            item.commentType = 1;
            item.videoTitle = title;
            item.videoExtFileName = "mp4";
            item.duration = video.get_video_duration() == null ? 0 : video.get_video_duration();
            item.waterMarkImageUrl = video.get_video_watermark_url() == null || "".equals(video.get_video_watermark_url())
                    ? "default" : video.get_video_watermark_url();
            localFiles.add(video.get_local_path());
            String thumb = video.get_img_thumbnail();
            if (thumb != null && !thumb.startsWith("http") && thumb.lastIndexOf(".") > 0) {
                item.imageExtFileName = thumb.substring(thumb.lastIndexOf(".") + 1);
                localFiles.add(thumb);
            }
            e.comments.add(item);
        } else {
            // Each entry's text starts a new item. Each local image goes into the current item
            // while its imageExtFileName is still "", otherwise into a new item, so an item
            // carries at most one image.
            for (SimpleDiaryItemEntity entry : comments) {
                CommentsItemEntity item = new CommentsItemEntity();
                item.content = entry.content;
                e.comments.add(item);
                for (String path : DiaryEditActivity.DiaryEntryAdapter.imagesOf(entry)) {
                    // Already uploaded images are neither re-sent nor uploaded.
                    if (path.startsWith("http")) {
                        continue;
                    }
                    if (!"".equals(item.imageExtFileName)) {
                        item = new CommentsItemEntity();
                        e.comments.add(item);
                    }
                    item.imageExtFileName = path.substring(path.lastIndexOf(".") + 1);
                    localFiles.add(path);
                }
            }
        }
        // Guarantees an item to hold the member ids.
        if (e.comments.isEmpty()) {
            e.comments.add(new CommentsItemEntity());
        }
        for (SimpleMemberEntity member : members) {
            // All invited members go on the first item only.
            e.comments.get(0).memberIdList.add(member.memberId);
        }
        return JSON.toJSONString(e);
    }

    @Override
    public void onSuccess(Object data, int reqType) {
        super.onSuccess(data, reqType);
        if (isFail(data)) {
            publishButton.setEnabled(true);
            return;
        }
        resp = (CreateDiaryResp) data;
        ArrayList<UploadItem> items = new ArrayList<UploadItem>();
        // Keys are paired with local files by index. Extras on either side are ignored.
        for (int i = 0; i < resp.keys.size() && i < localFiles.size(); i++) {
            String key = resp.keys.get(i);
            String file = localFiles.get(i);
            if (type == 1) {
                // For video, a key containing "mp4" past index 0 gets the video; any other key
                // gets the last local file. That is the thumbnail, or the video when there is
                // none.
                file = key.indexOf("mp4") > 0 ? video.get_local_path() : localFiles.get(localFiles.size() - 1);
            }
            items.add(new UploadItem(key, file, type == 0));
        }
        // With nothing to upload the publish finishes at once.
        if (items.isEmpty()) {
            onUploadComplete();
        } else {
            UploadManager.upload(this, items, resp.uptoken, true);
        }
    }

    @Override
    public void onUploadComplete() {
        showToast("发布成功");
        // A new diary goes on to sharing. An existing one returns RESULT_OK directly.
        if (diaryId == 0) {
            Intent intent = new Intent(this, DiaryShareActivity.class);
            intent.putExtra("diaryType", 0);
            intent.putExtra("shareData", resp.shareContent);
            startActivityForResult(intent, REQ_SHARE);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onUploadFailed() {
        publishButton.setEnabled(true);
        showToast("上传失败");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the share page, including a cancel, ends this page with RESULT_OK.
        if (requestCode == REQ_SHARE) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQ_MEMBER && resultCode == RESULT_OK) {
            // The chosen members replace any earlier choice rather than being added to it.
            members = (ArrayList<SimpleMemberEntity>) data.getSerializableExtra("member");
            StringBuilder names = new StringBuilder();
            for (SimpleMemberEntity member : members) {
                names.append(member.memberName).append(" ");
            }
            membersText.setText(names.toString().trim());
        }
    }
}
