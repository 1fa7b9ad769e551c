/*
 * Runs the screen for creating or editing a video diary entry, which holds one video and free text
 * with @member mentions. initData builds the starting text and the member map from intent extras,
 * and initView fills the views; the video can come from the intent, from VideoListActivity, or
 * from a server download started by GridAdapter.setData. Finish, cancel and popup-menu choices all
 * lead to saveDiary, which sends request 10037 (create) or 10038 (update) with JSON built from the
 * first video. When the reply carries an upload token and keys, uploadVideo and putLoad push the
 * video and a compressed thumbnail through the Qiniu UploadManager and count completions down in
 * mImageCount before the share screen opens. The videos list, mMapMember, mUploading and isEdit
 * are shared by all these paths.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.pridatra.net.http.FileResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.CommentMemberEntity;
import com.garremex.checkin.model.diary.CommentsEntity;
import com.garremex.checkin.model.diary.CommentsItemEntity;
import com.garremex.checkin.model.diary.CreateDiaryResp;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.UpdateCommentsEntity;
import com.garremex.checkin.model.diary.UpdateCommentsItemEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.MyGridView;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 视频日记
 */
public class VideoDiaryEditAcitity extends XBaseActivity implements BasePopupWindow.PopTreatClick {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_create_diary);
        initData();
        initView();
    }

    /**
     * Request code for VideoPreviewActivity; a result code of 1 from it clears the chosen video in
     * onActivityResult.
     */
    private final int REQ_PREVIEW = 3031;
    private boolean mNewFlag;
    private final int REQ_COURSE = 3028;
    private EditText mContent;
    private TextView mTitle;
    private BasePopupWindow mThreeMenuWindow;
    /**
     * Set in initData when the intent brings non-empty starting content.
     */
    boolean isModify;
    /**
     * Ids of text-only comments from the intent, collected in initData.
     */
    private ArrayList<Integer> mContentList;
    /**
     * Comments from the intent that carry an image URL; isPictrueEdit compares them with the
     * intent's full list.
     */
    private ArrayList<SimpleCommentEntity> mDataList;
    /**
     * Starting text; afterTextChanged compares the current text with it to decide isEdit.
     */
    String mInitContent;
    private String mPicPath;
    int blue;
    SpannableStringBuilder ssb;
    HashMap<String, CommentMemberEntity> mMapMember;
    private final int REQ_SHARE_SELECT = 3030;
    private final int REQ_VIDEO_LIST = 1001;
    private MyGridView mGridPhotos;
    GridAdapter mGridAdapter;
    /**
     * Comments passed in the intent; getUpdateCommentsJson takes the commentId of its first
     * element.
     */
    private ArrayList<SimpleCommentEntity> tempList;
    /**
     * Number of uploads still pending; putLoad decrements it and acts when it reaches zero.
     */
    private int mImageCount;
    /**
     * Blocks a second saveDiary while a save is in flight; it is cleared again when a save or an
     * upload fails.
     */
    private boolean mUploading;
    private TextView mFinishBtn;
    /**
     * Popup ids passed to showBottomDialog, so that onTreatClick can tell which menu an index came
     * from.
     */
    private static final int NEW_DIARY_DRAFT = 1;
    private static final int NEW_DIARY = 2;
    /**
     * Set by the text watcher, and by picker results once diaryId is non-zero; cancel offers the
     * draft menu only when this is true.
     */
    protected boolean isEdit;
    /**
     * 七牛的上传管理者
     */
    private UploadManager uploadManager;
    /**
     * saveType value of the last save: "0", "1" or "2", where "2" is the draft save.
     */
    private String save_type;
    /**
     * 日记的Id
     */
    private String mDiaryId;
    /**
     * Video handed in by the intent; contentIsNull checks only this field, not later picks.
     */
    Diary_Video mVideoEntity;
    private Diary_VideoDao dao;
    /**
     * Numeric diary id from the server reply, zero until a save succeeds; it is separate from the
     * string mDiaryId read from the intent.
     */
    private int diaryId;
    /**
     * Holds at most one video, because each add follows a clear or happens once in initData; every
     * JSON builder reads index 0.
     */
    ArrayList<Diary_Video> videos;
    private ProgressDialog mDialog;
    private String type;
    private ShareContentItemEntity shareContent;

    /**
     * When a diaryId extra is present, this expects a commentsList extra too. Each comment's text
     * is appended to the starting text as its own line and each mentioned member is registered by
     * name. Each comment is then sorted into mDataList if it has an image, or into mContentList if
     * it has only text.
     */
    private void initData() {
        type = getIntent().getStringExtra("type");
        mVideoEntity = (Diary_Video) getIntent().getSerializableExtra("video");
        videos = new ArrayList<Diary_Video>();
        if (mVideoEntity != null)
            videos.add(mVideoEntity);
        mMapMember = new HashMap<String, CommentMemberEntity>();
        tempList = (ArrayList<SimpleCommentEntity>) getIntent().getSerializableExtra("commentsList");
        mDataList = new ArrayList<SimpleCommentEntity>();
        mDiaryId = getIntent().getStringExtra("diaryId");
        mInitContent = getIntent().getStringExtra("content");
        dao = CheckInApp.getDaoSession(this).getDiary_VideoDao();
        mInitContent = getIntent().getStringExtra("content");
        // A null extra becomes empty text; non-empty text gets a trailing newline, so that
        // appended comment lines start on their own line.
        if (mInitContent == null)
            mInitContent = "";
        else {
            if (!mInitContent.equals("")) {
                isModify = true;
                mInitContent += "\n";
            }
        }
        blue = getResources().getColor(R.color.res_blue);
        if (null != mDiaryId) {
            for (SimpleCommentEntity entity : tempList) {
                mInitContent += entity.content + "\n";
                for (CommentMemberEntity member : entity.memberList) {
                    mMapMember.put(member.memberName, member);
                }
                if (entity.imageUrl != null && !entity.imageUrl.equals("")) {
                    mDataList.add(entity);
                } else if (entity.content != null && !entity.content.equals("")) {
                    if (null == mContentList)
                        mContentList = new ArrayList<Integer>();
                    mContentList.add(entity.commentId);
                }
            }
        }
        // Loops because one pass of replaceAll does not always finish the job: "\n\n\n" becomes
        // "\n\n" after the first pass and "\n" after the second.
        while (mInitContent != null && mInitContent.contains("\n\n")) {
            mInitContent = mInitContent.replaceAll("\n\n", "\n");
        }
        // Caps the starting text at 2000 characters.
        if (mInitContent.length() > 2000)
            mInitContent = mInitContent.substring(0, 2000);
    }

    @SuppressLint("NewApi")
    private void initView() {
        mDiaryId = getIntent().getStringExtra("diaryId");
        setOnClickListener(R.id.btn_cancel);
        setOnClickListener(R.id.btn_finish);
        setOnClickListener(R.id.layout_at_member);

        mFinishBtn = (TextView) findViewById(R.id.btn_finish);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mGridPhotos = (MyGridView) findViewById(R.id.grid_photo);
        mGridAdapter = new GridAdapter(this);
        mGridAdapter.setData(videos);
        mGridPhotos.setAdapter(mGridAdapter);
        mContent = (EditText) findViewById(R.id.edt_content);
        // For an existing diary, every "@name" from the member map is coloured blue at size 18
        // through RopUtils, and the cursor is placed at the end.
        if (mDiaryId != null) {
            mTitle.setText("修改日记");
            if (mInitContent != null) {
                Collection<CommentMemberEntity> list = mMapMember.values();
                String[] tempArray = new String[list.size()];
                int i = 0;
                for (CommentMemberEntity m : list) {
                    tempArray[i] = "@" + m.memberName;
                    i += 1;
                }
                mContent.setText(RopUtils.getDiffTextSizeStringArray(mInitContent, 18,
                        tempArray, getResources().getColor(R.color.res_blue)));
                mContent.setSelection(mInitContent.length());
            }
        }
        // The watcher is attached after setText, so filling in the starting text does not run
        // afterTextChanged and isEdit stays false.
        mContent.addTextChangedListener(mTextWatcher);
        mContent.setOnFocusChangeListener(focusListener);
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION needs API 14, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        mContent.requestFocus();

        // Opening with type "video" shows the picker at once; a cancel from it finishes this
        // screen, because onActivityResult checks type before it is reset.
        if ("video".equals(type)) {
            Intent video = new Intent(this, VideoListActivity.class);
            video.putExtra("type", 0);
            startActivityForResult(video, REQ_VIDEO_LIST);
        }
        mGridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty adapter still shows one placeholder cell (see getCount), so a tap on it
                // opens the picker in mode 1 instead of the preview.
                if (mGridAdapter.mListData.size() == 0) {
                    Intent video = new Intent(VideoDiaryEditAcitity.this, VideoListActivity.class);
                    video.putExtra("type", 1);
                    startActivityForResult(video, REQ_VIDEO_LIST);
                } else {
                    Intent in = new Intent(VideoDiaryEditAcitity.this, VideoPreviewActivity.class);
                    // A null local path means the download started by setData has not completed;
                    // the 1200 reply in onSuccess fills it in.
                    if (mGridAdapter.mListData.get(0).get_local_path() == null) {
                        showToast("正在下载视频。。。请稍等");
                    } else {
                        in.putExtra("video", mGridAdapter.mListData.get(0));
                        in.putExtra("type", 1);
                        startActivityForResult(in, REQ_PREVIEW);
                    }
                }
            }
        });
    }

    /**
     * EditText获得焦点事件
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                onEvent(StatisticKey.EVENT_DIARYNEW_TEXTBOX_FOCUS);
        }
    };

    /**
     * 显示上传等待框
     */
    private void showUploadDialog() {
        // uploadVideo calls this once per key, so an existing dialog that is still showing is
        // reused rather than stacked.
        if (null == mDialog || !mDialog.isShowing()) {
            mDialog = ProgressDialog.show(this, "正在保存...", "请稍候...", true,
                    false);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * popId is handed back to onTreatClick to tell the menus apart; the three array ids pick the
     * menu's icons and labels.
     */
    private void showBottomDialog(int popId, int drawable, int content, int treat) {
        mThreeMenuWindow = BasePopupWindow.getWindow(this, popId, content, drawable, treat, null);
        mThreeMenuWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private boolean contentIsNull() {
        // True only for a new diary with blank text and no video from the intent.
        if (mDiaryId == null && mContent.getText().toString().trim().equals("") && mVideoEntity == null) {
            return true;
        } else
            return false;
    }

    /**
     * 获取发送请求的评论JSON数据
     *
     * @return
     */
    private String getCommentsJson() {
        // A diary id from the intent means an update; otherwise a new diary is created.
        return null != mDiaryId ? getUpdateCommentsJson()
                : getCreateCommentsJson();
    }

    /**
     * Builds one type-1 comment from the first video. The file name is whatever follows the last
     * "/" of the server path, so ".../v/123.mp4" gives "123.mp4". The image extension is whatever
     * follows the first "." of the thumbnail path, so "/a/b.jpg" gives "jpg". A missing watermark
     * URL is sent as "default".
     */
    private String getCreateCommentsJson() {
        CommentsEntity commentsEntity = new CommentsEntity();
        CommentsItemEntity firstItem = new CommentsItemEntity();
        firstItem.content = mContent.getEditableText().toString();
        if (videos.get(0).get_server_path() != null)
            firstItem.videoFileName = videos.get(0).get_server_path().substring(videos.get(0).get_server_path().lastIndexOf("/") + 1);
        firstItem.imageExtFileName = videos.get(0).get_img_thumbnail().substring(videos.get(0).get_img_thumbnail().indexOf(".") + 1);
        firstItem.videoExtFileName = "mp4";
        firstItem.duration = videos.get(0).get_video_duration();
        firstItem.videoTitle = videos.get(0).get_video_desc();
        firstItem.commentType = 1;
        firstItem.waterMarkImageUrl = videos.get(0).get_video_watermark_url();
        if (firstItem.waterMarkImageUrl == null) {
            firstItem.waterMarkImageUrl = "default";
        }
        firstItem.memberIdList = getMemberIds();
        commentsEntity.comments.add(firstItem);
        return JSON.toJSONString(commentsEntity);
    }

    /**
     * Like the create form, but the comment carries the commentId of the first original comment
     * and an imageDeleteFlag of 0. The thumbnail extension is only set when a thumbnail path
     * exists.
     */
    private String getUpdateCommentsJson() {
        UpdateCommentsEntity commentsEntity = new UpdateCommentsEntity();
        UpdateCommentsItemEntity firstItem = new UpdateCommentsItemEntity();
        if (videos.get(0).get_server_path() != null)
            firstItem.videoFileName = videos.get(0).get_server_path().substring(videos.get(0).get_server_path().lastIndexOf("/") + 1);
        if (videos.get(0).get_img_thumbnail() != null)
            firstItem.imageExtFileName = videos.get(0).get_img_thumbnail().substring(videos.get(0).get_img_thumbnail().indexOf(".") + 1);
        firstItem.commentId = tempList.get(0).commentId;
        firstItem.imageDeleteFlag = 0;
        firstItem.videoExtFileName = "mp4";
        firstItem.duration = videos.get(0).get_video_duration();
        firstItem.videoTitle = videos.get(0).get_video_desc();
        firstItem.commentType = 1;
        firstItem.waterMarkImageUrl = videos.get(0).get_video_watermark_url();
        if (firstItem.waterMarkImageUrl == null) {
            firstItem.waterMarkImageUrl = "default";
        }
        firstItem.content = mContent.getEditableText().toString();
        firstItem.memberIdList = getMemberIds();
        commentsEntity.updateComments.add(firstItem);
        return JSON.toJSONString(commentsEntity);
    }

    /**
     * Reads the intent list again into a local that hides the field. Returns true when the image
     * comments differ from it: the sizes differ, or some original id is missing from mDataList.
     * For example, originals [5, 7] against [5, 9] give count 1, which is not 2, so the result is
     * true.
     */
    private boolean isPictrueEdit() {
        ArrayList<SimpleCommentEntity> tempList = (ArrayList<SimpleCommentEntity>) getIntent()
                .getSerializableExtra("commentsList");
        boolean result = false;
        if (tempList == null && mDataList.size() > 0)
            result = true;
        else if (tempList != null && mDataList != null) {
            if (tempList.size() != mDataList.size())
                result = true;
            else {
                int count = 0;
                for (int i = 0; i < tempList.size(); i++) {
                    SimpleCommentEntity entity = tempList.get(i);
                    for (int j = 0; j < mDataList.size(); j++) {
                        if (entity.commentId == mDataList.get(j).commentId) {
                            count += 1;
                            break;
                        }
                    }
                }
                if (count == tempList.size())
                    result = false;
                else
                    result = true;
            }
        }

        return result;
    }

    @Override
    public void treatClickEvent(int id) {
        switch (id) {

            case R.id.btn_finish:
                hideKeyboard(mContent);
                // With no mentioned members, finish saves straight away as type "0"; with mentions
                // it shows the NEW_DIARY menu, and the choice arrives in onTreatClick.
                if (getMemberIds().size() == 0) {
                    saveDiary(getCommentsJson(), "0");
                } else {
                    if (mMapMember.size() > 0) {
                        showBottomDialog(NEW_DIARY, R.array.pop_drawable_newdiary,
                                R.array.pop_content_newdiary, R.array.pop_trate_drawable1);
                    } else {
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                        } else {
                            saveDiary(getCommentsJson(), "0");
                        }
                    }
                }
                break;
            case R.id.btn_cancel:
                hideKeyboard(mContent);
                // Blank content leaves at once with RESULT_CANCELED. Otherwise the draft menu
                // appears only when the text was edited and a video is present, and any other case
                // leaves without saving.
                if (contentIsNull()) {
                    setResult(RESULT_CANCELED);
                    finish();
                    RopUtils.showOutAnim(this);
                } else {
                    if (isEdit && videos.size() == 1)
                        showBottomDialog(NEW_DIARY_DRAFT,
                                R.array.pop_drawable_newdiarydraft, R.array.pop_content_newdiarydraft,
                                R.array.pop_trate_drawable1);
                    else {
                        setResult(RESULT_CANCELED);
                        finish();
                        RopUtils.showOutAnim(this);
                    }
                }
                break;

            case R.id.layout_at_member:
                onEvent(StatisticKey.EVENT_DIARYNEW_SELECTSTUDENT_TOUCH);
                {
                    // The member picker replies under REQ_COURSE, and each returned member is
                    // inserted through addStudent.
                    Intent in = new Intent(this, SimpleCourseActivity.class);
                    startActivityForResult(in, REQ_COURSE);
                    RopUtils.showInAnim(this);
                }
                onEvent(StatisticKey.EVENT_DIARYCOMMENT_SELECT);
                break;
        }
    }

    /**
     * Does nothing while mUploading is set. The content parameter is sent empty because the text
     * travels inside the comments JSON. An update sends diaryId as request 10038; a create sends
     * the current location as request 10037. The finish button stays disabled until onSuccess
     * enables it again.
     */
    private void saveDiary(String comments, String saveType) {
        if (!mUploading) {
            initParam();
            ILog.d("content==>" + mContent.getText().toString());
            mParams.put("content", "");
            mParams.put("saveType", saveType);
            save_type = saveType;
            ILog.d("comments-->" + comments);
            // getCommentsJson always returns fastjson output, so a blank check is all that is
            // needed here.
            if (!comments.trim().equals(""))
                mParams.put("comments", comments);
            if (null != mDiaryId) {
                mParams.put("diaryId", mDiaryId);
                mParams.put("v", "1.2.1");
                sendRequest(10038, mParams, false);
            } else {
                mParams.put("v", "1.3.0");
                mParams.put("longitude", new StringBuilder().append(
                        mApp.getLongitude()).toString()); // 经度
                mParams.put("latitude", new StringBuilder().append(
                        mApp.getLatitude()).toString()); // 维度
                sendRequest(10037, mParams, false);
            }
            mUploading = true;
            mFinishBtn.setEnabled(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ILog.d("onActivityResult...");
        // Any cancel while type is still "video" closes this screen; type is reset to "" once the
        // picker returns a video.
        if ("video".equals(type) && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            if (resultCode == 1 && requestCode == REQ_PREVIEW) {
                // Preview result 1 swaps in a new empty list, which clears the grid and disables
                // finish; mVideoEntity is left unchanged.
                videos = new ArrayList<Diary_Video>();
                mGridAdapter.setData(videos);
                mGridAdapter.notifyDataSetChanged();
                updateRightBtn();
            }
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQ_SHARE_SELECT:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case REQ_VIDEO_LIST:
                        if (null != data) {
                            type = "";
                            // A non-zero diaryId exists only after a successful save, so a new
                            // pick then counts as an edit.
                            if (diaryId != 0)
                                isEdit = true;
                            Diary_Video video = (Diary_Video) data.getSerializableExtra("diary_video");
                            if (null != video) {
                                videos.clear();
                                videos.add(video);
                                mGridAdapter.setData(videos);
                                mGridAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case REQ_COURSE:
                        if (diaryId != 0)
                            isEdit = true;
                        // Under RESULT_OK the member picker is expected to supply a "member" list.
                        ArrayList<SimpleMemberEntity> entities = (ArrayList<SimpleMemberEntity>) data
                                .getSerializableExtra("member");
                        for (SimpleMemberEntity entity : entities) {
                            addStudent(entity.teamId, entity.memberId, entity.memberName);
                        }
                        break;

                    default:
                        break;
                }
                updateRightBtn();
            }
        }
    }

    /**
     * 更改右侧按钮的可用性
     */
    private void updateRightBtn() {
        if (videos.size() != 0)
            mFinishBtn.setEnabled(true);
        else
            mFinishBtn.setEnabled(false);
    }

    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        mFinishBtn.setEnabled(true);
        if (isFail(obj)) {
            mUploading = false;
        } else if (1200 == reqType) {// 下载视频成功 初始化视频视图
            File file = (File) obj;
            if (file.exists()) {
                // The path is now set, so the setData call does not start a second download.
                videos.get(0).set_local_path(file.getAbsolutePath());
                mGridAdapter.setData(videos);
            }
        } else if (10038 == reqType || 10037 == reqType) {// 编辑日记 10038
            // ,创建日记10037 判断视频是否需要上传
            CreateDiaryResp entity = (CreateDiaryResp) obj;
            diaryId = entity.diaryId;
            shareContent = entity.shareContent;
            // An upload token with keys means the server wants files before the diary is complete;
            // otherwise flag 0 means the save succeeded.
            if (entity.uptoken != null && !entity.uptoken.equals("") && entity.keys.size() != 0) {
                uploadVideo(entity, reqType);
            } else {
                if (entity.flag == 0) {
                    showToast("保存成功");
                    // A non-draft new diary goes on to the share screen; drafts and edits finish
                    // with RESULT_OK.
                    if (!"2".equals(save_type)
                            && 10037 == reqType) {
                        Intent intent = new Intent(this,ShareSelectActivity.class);
                        intent.putExtra("shareContent", entity.shareContent);
                        intent.putExtra("diaryID", entity.diaryId);
                        startActivityForResult(intent,
                                REQ_SHARE_SELECT);// 跳转到分享选择页面
                    } else { // 如果是保存草稿
                        setResult(RESULT_OK);
                        finish();
                        RopUtils.showOutAnim(this);
                    }
                } else {
                    mUploading = false;
                    showToast("保存失败");
                }
            }
        }
    }

    /**
     * mImageCount is set to the number of keys before any upload starts, so completions count down
     * from it: keys ["x.mp4", "x.jpg"] give 2. A key with "mp4" after its first character uploads
     * the local video. Any other key uploads the thumbnail, downscaled and re-encoded as JPEG into
     * a timestamped file under external storage, and rotated when RopUtils.readPictureDegree
     * reports an angle.
     */
    private void uploadVideo(CreateDiaryResp entity, int reqType) {
        uploadManager = new UploadManager();
        mImageCount = entity.keys.size();
        for (int i = 0; i < entity.keys.size(); i++) {
            Bitmap bitmap;
            String savePath;
            String url = entity.keys.get(i);
            if (url.indexOf("mp4") > 0) {
                savePath = videos.get(0).get_local_path();
            } else { // 压缩图片上传
                int angle = RopUtils.readPictureDegree(videos.get(0).get_img_thumbnail());
                bitmap = getimage(videos.get(0).get_img_thumbnail());
                savePath = Environment.getExternalStorageDirectory()
                        + File.separator + "garremex" + File.separator
                        + System.currentTimeMillis() + ".jpg";
                if (angle > 0)
                    RopUtils.rotaingImageView(savePath, bitmap, Bitmap.CompressFormat.JPEG,
                            angle);
                else
                    RopUtils.saveBitmap(savePath, bitmap, Bitmap.CompressFormat.JPEG);
                // The bitmap has been written to savePath by this point, so its pixels can be
                // released.
                bitmap.recycle();
            }
            showUploadDialog();
            putLoad(savePath, url, entity.uptoken, reqType);
        }
    }

    /**
     * 上传图片和Mp4
     */
    private void putLoad(final String savePath, final String url,
                         String uptoken, final int reqType) {
        uploadManager.put(savePath, url, uptoken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject response) {
                if (info == null || response == null) {
                    mUploading = false;
                    mDialog.cancel();
                    showToast("上传失败");
                } else {
                    mImageCount -= 1;
                    if (savePath.indexOf("mp4") == -1) {
                        RopUtils.DeleteFile(new File(savePath));
                    } else { // 修改数据库中存的服务器路径
                        Diary_Video video = dao.getEntityByLocalName(savePath);
                        video.set_server_path(System.getProperty("checkin.media", "http://media-bucket.example/")
                                + url);
                        dao.update(video);
                    }
                    if (mImageCount == 0) {
                        mDialog.cancel();
                        if (10038 == reqType || 10037 == reqType) {
                            Intent intent = new Intent();
                            intent.setClass(VideoDiaryEditAcitity.this, ShareSelectActivity.class);
                            intent.putExtra("shareContent", shareContent);
                            intent.putExtra("diaryID", diaryId);
                            intent.putExtra("diary_type", 0);
                            startActivityForResult(intent, REQ_SHARE_SELECT);// 跳转到分享选择页面
                            RopUtils.showOutAnim(VideoDiaryEditAcitity.this);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                            RopUtils.showOutAnim(VideoDiaryEditAcitity.this);
                        }
                    }
                }
            }
        }, null);
    }

    /**
     * Decodes the image twice. The first pass reads only the bounds; the second decodes with a
     * sample size so that a landscape image fits 480 wide or a portrait image fits 800 tall. A
     * 1920x1080 image gives 1920/480 = 4, and a 1080x1920 image gives (int) 2.4 = 2. A square
     * image takes neither branch and stays at 1.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * Re-encodes as JPEG, lowering quality by 10 per pass (100, 90, 80, ...) until the size in
     * whole kilobytes is at most 100, then decodes the bytes back into a bitmap.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Returns the member ids as a JSON array, or null when no member is mentioned.
     */
    private String getMemberList() {
        Collection<CommentMemberEntity> list = mMapMember.values();
        int arr[];
        if (list != null && list.size() > 0) {
            arr = new int[list.size()];
            int i = 0;
            for (CommentMemberEntity entity : list) {
                arr[i++] = entity.memberId;
            }
            return JSON.toJSONString(arr);
        }
        return null;
    }

    /**
     * Returns a copy of the mentioned members, or null when there are none.
     */
    private ArrayList<CommentMemberEntity> getMembers() {

        Collection<CommentMemberEntity> list = mMapMember.values();
        if (list != null && list.size() > 0) {
            return new ArrayList<CommentMemberEntity>(list);
        }
        return null;
    }

    /**
     * An empty map gives an empty list rather than null; the id order follows the HashMap's
     * iteration order.
     */
    private ArrayList<Integer> getMemberIds() {
        ArrayList<Integer> ids = null;
        if (mMapMember == null || mMapMember.size() == 0)
            return new ArrayList<Integer>();
        Collection<CommentMemberEntity> list = mMapMember.values();
        if (list != null && list.size() > 0) {
            ids = new ArrayList<Integer>();
            for (CommentMemberEntity entity : list) {
                ids.add(entity.memberId);
            }
            return ids;
        }
        return null;
    }

    /**
     * Builds a timestamped .mp4 path in the DataMgr video cache, used as the download target for a
     * server video.
     */
    private String getPath() {
        String mVideoFilePath;
        long startTime = System.currentTimeMillis();
        mVideoFilePath = DataMgr.getVideoCachePath() + File.separator
                + startTime + ".mp4";
        return mVideoFilePath;
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseListAdapter<Diary_Video> {

        public GridAdapter(Context context) {
            super(context);
        }

        public int getRealyCount() {
            return super.getCount();
        }

        /**
         * When the first video has no local copy, this starts downloading its server file into a
         * new cache file. The reply comes back to onSuccess as request type 1200.
         */
        @Override
        public void setData(ArrayList<Diary_Video> data) {
            if (data.size() > 0 && data.get(0).get_local_path() == null) {
                mBaseApp.mHttpClient.get(VideoDiaryEditAcitity.this, data.get(0).get_server_path(),
                        null, new FileResponseHandler(new File(getPath()), VideoDiaryEditAcitity.this, 1200));
            }
            super.setData(data);
        }

        /**
         * Reports one item for an empty list, so that the placeholder cell is drawn.
         */
        @Override
        public int getCount() {
            return super.getCount() == 0 ? 1 : super.getCount();

        }

        public class ViewHolder {

            ImageView image;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ILog.d("list_size-->" + mListData.size());
            if (mListData == null || 0 == mListData.size()) {
                holder.image
                        .setImageResource(R.drawable.btn_create_note_selector);
            } else {
                Diary_Video item = (Diary_Video) getItem(position);
                if (item.get_local_path() != null)
                    BaseImageLoader.loadLoaclImage(mContext, holder.image, item.get_local_path(), 0);
                else
                    BaseImageLoader.loadWebImage(mContext, holder.image, 0, item.get_img_thumbnail());

            }

            return convertView;
        }

    }

    private void addStudent(int teamId, int memberId, String name) {
        CommentMemberEntity member = new CommentMemberEntity();
        member.memberId = memberId;
        member.memberName = name;
        mMapMember.put(name, member);
        String text = "@" + name + " ";
        int index = mContent.getSelectionStart();// 获取光标所在位置
        Editable edit = mContent.getEditableText();// 获取EditText的文字
        if (index < 0 || index >= edit.length()) {
            edit.append(text);
        } else {
            edit.insert(index, text);// 光标所在位置插入文字
        }
        mContent.setSelection(index + text.length());
    }

    /**
     * 输入框内容变化监听
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // isEdit turns false when the text is blank or, after trimming and removing newlines,
        // equals the starting text. The spans are then rebuilt and the finish button updated.
        public void afterTextChanged(Editable s) {
            ILog.d("afterTextChanged s=" + s);
            if (s.toString().trim().equals("")
                    || s.toString().trim().replace("\n", "")
                    .equals(mInitContent))
                isEdit = false;
            else
                isEdit = true;
            ILog.d("isEdit-->" + isEdit);
            removeSpan(s);
            updateSpan(s);
            updateRightBtn();
        }
    };

    /**
     * Clears every foreground colour span, so that updateSpan can rebuild them all from the
     * current text.
     */
    private void removeSpan(Editable s) {
        ForegroundColorSpan[] spanlist = s.getSpans(0, s.length(),
                ForegroundColorSpan.class);
        if (null != spanlist) {
            for (ForegroundColorSpan span : spanlist) {
                s.removeSpan(span);
            }
        }
    }

    private void updateSpan(Editable s) {
        String str = s.toString();
        ArrayList<String> memberList = null;
        Collection<CommentMemberEntity> list = mMapMember.values();
        for (CommentMemberEntity m : list) {
            String name = "@" + m.memberName;
            if (!str.contains(name)) {
                if (memberList == null)
                    memberList = new ArrayList<String>();
                memberList.add(m.memberName);
                continue;
            }

            for (int i = 0; i < str.length(); i += name.length()) {
                i = str.indexOf(name, i);
                if (i > -1) {
                    ForegroundColorSpan span = new ForegroundColorSpan(blue);
                    s.setSpan(span, i, i + name.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else
                    break;
            }
        }
        if (memberList != null) {
            for (String name : memberList) {
                mMapMember.remove(name);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            RopUtils.showOutAnim(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (null != mThreeMenuWindow)
            mThreeMenuWindow.dismiss();
        super.onDestroy();
    }

    @Override
    public void onTreatClick(int popId, int index) {
        switch (popId) {
            case NEW_DIARY_DRAFT:
                switch (index) {
                    case 1:
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                        } else
                            saveDiary(getCommentsJson(), "2");
                        break;
                    case 2:
                        setResult(RESULT_CANCELED);
                        finish();
                        RopUtils.showOutAnim(this);
                        break;
                    case 11:
                        mThreeMenuWindow.miss();
                        return;
                }
                break;
            case NEW_DIARY:
                switch (index) {
                    case 1:
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                        } else
                            saveDiary(getCommentsJson(), "0");
                        break;
                    case 2:
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                        } else
                            saveDiary(getCommentsJson(), "1");
                        break;
                    case 11:
                        mThreeMenuWindow.miss();
                        return;
                }
                break;
        }
        mThreeMenuWindow.dismiss();
    }
}
