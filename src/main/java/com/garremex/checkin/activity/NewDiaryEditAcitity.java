/*
 * Screen for writing a new diary entry or editing an existing one, made of free text, @-mentioned
 * members and a grid of photos. initData splits the intent's existing comments into three groups:
 * grid images (mDataList), ids of text-only comments (mContentList) and mentioned members
 * (mMapMember). initView then fills the editor and grid from them. Photos arrive through
 * onActivityResult from the camera, crop, album or photo viewer, and viewer deletions of server
 * images are queued in mDeleteList. Saving builds a comments JSON and sends request 10037 for a
 * new diary or 10038 for an edit. onSuccess then uploads each local photo against the returned
 * keys and token before opening the share screen or closing. mUploading blocks a second save while
 * one is in flight.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.CommentMemberEntity;
import com.garremex.checkin.model.diary.CommentsEntity;
import com.garremex.checkin.model.diary.CommentsItemEntity;
import com.garremex.checkin.model.diary.CreateDiaryResp;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.UpdateCommentsEntity;
import com.garremex.checkin.model.diary.UpdateCommentsItemEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.MyGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the popup callback: every popup shown by showBottomDialog reports its popId and
 * chosen index back to onTreatClick.
 */
public class NewDiaryEditAcitity extends XBaseActivity implements BasePopupWindow.PopTreatClick {

    /**
     * Popup ids; showBottomDialog(1, ...) is the leave-with-changes prompt and showBottomDialog(2,
     * ...) is the save prompt shown when members are mentioned.
     */
    private final static int NEW_DIARY_DRAFT = 1; // 保存草稿
    private final static int NEW_DIARY = 2; // 新建日记
    /**
     * Folder for camera output; doTakePhoto creates it on demand before each capture.
     */
    private final static File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private GridAdapter mGridAdapter;
    /**
     * Request codes for the member picker (results go to addStudent) and the share screen (result
     * closes this screen with RESULT_OK).
     */
    private final int REQ_COURSE = 3028, REQ_SHARE_SELECT = 3030;
    private File mCurrentPhotoFile;
    private String mPicPath;
    private BasePopupWindow mThreeMenuWindow;
    /**
     * Result codes handled in onActivityResult: CAMERA_WITH_DATA leads to cropping,
     * PHOTO_PICKED_WITHOUT_DATA is the plain camera capture read back from mCurrentPhotoFile.
     */
    private final static int CAMERA_WITH_DATA = 3023;
    private final static int PHOTO_PICKED_WITH_DATA = 3021; // 裁剪
    private final static int PHOTO_PICKED_WITHOUT_DATA = 3022; // 拍照
    private final static int PHOTO_PICKED_LOCAL = 3025; // 从相册
    private final static int VIEW_PHOTO = 3026; // 查看图片
    /**
     * Doubles as the popId of the camera/album popup, so it must not clash with NEW_DIARY_DRAFT or
     * NEW_DIARY.
     */
    protected static final int TAKE_PHOTO = 3;
    MyGridView mGridPhotos;
    private EditText mContent;
    private String mDiaryId;
    private TextView mFinishBtn;
    private boolean mNewFlag;
    /**
     * Set once a save request is sent and cleared on any failure path; while true, saveDiary does
     * nothing.
     */
    private boolean mUploading = false;
    /**
     * Baseline text that afterTextChanged compares against to decide isEdit.
     */
    String mInitContent;
    protected boolean isEdit;
    private TextView mTitle;
    /**
     * Keyed by member name, so two selected members with the same name leave only the later one in
     * the map.
     */
    HashMap<String, CommentMemberEntity> mMapMember;

    /**
     * Entries with a non-empty imageUrl are already on the server; entries with imageExtFileName
     * hold a local file path still to upload. upLoadPic depends on this list's order.
     */
    private ArrayList<SimpleCommentEntity> mDataList; // 图片列表
    /**
     * Sent back in the update JSON with empty content so the server keeps these ids while their
     * text moves into the editor.
     */
    private ArrayList<Integer> mContentList; // 对于系统同步来的json数据，会把纯内容的分出来，原封不动传回去
    private int mCurPosition;
    /**
     * Only server images (non-empty imageUrl) removed in the photo viewer land here; they become
     * deleteFlag=1 items in the update JSON.
     */
    private ArrayList<SimpleCommentEntity> mDeleteList; // 修改待删除数据
    private ProgressDialog mDialog;
    /**
     * Counts down in the upload callback; when it reaches zero the save is treated as finished.
     */
    private int mImageCount; // 待上传图片数量
    boolean isModify;
    private String type;
    SpannableStringBuilder ssb;

    int blue;
    /**
     * Remembered so the asynchronous upload callback can tell a draft save ("2") from the others.
     */
    private String save_type;

    /** 界面回调 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_create_diary);
        // initData must run first because initView reads mInitContent, mMapMember and
        // mGridAdapter.
        initData();
        initView();
    }

    /** 数据初始化 */
    private void initData() {
        // A type of "photo" or "take" makes initView open the album or camera straight away.
        type = getIntent().getStringExtra("type");
        mMapMember = new HashMap<String, CommentMemberEntity>();
        // May be null for a new diary; it is iterated only when a diaryId is present.
        ArrayList<SimpleCommentEntity> tempList = (ArrayList<SimpleCommentEntity>) getIntent()
                .getSerializableExtra("commentsList");
        mDataList = new ArrayList<SimpleCommentEntity>();
        mDiaryId = getIntent().getStringExtra("diaryId");
        mInitContent = getIntent().getStringExtra("content");
        // Non-empty initial text marks the diary as modified and gets a newline so the comment
        // texts appended below start on their own line.
        if (mInitContent == null) {
            mInitContent = "";
        } else if (!mInitContent.equals("")) {
            isModify = true;
            mInitContent += "\n";
        }

        blue = getResources().getColor(R.color.res_blue);
        // 修改日记拆分详情
        if (mDiaryId != null) {
            // Each existing comment adds its text to the editor and its members to the map.
            // Comments with an image go to the grid; text-only ones keep just their id.
            for (SimpleCommentEntity entity : tempList) {
                mInitContent += entity.content + "\n";
                for (CommentMemberEntity member : entity.memberList) {
                    mMapMember.put(member.memberName, member);
                }
                if (entity.imageUrl != null
                        && !entity.imageUrl.equals("")) {
                    mDataList.add(entity);
                } else if (entity.content != null
                        && !entity.content.equals("")) {
                    if (mContentList == null) {
                        mContentList = new ArrayList<Integer>();
                    }
                    mContentList.add(entity.commentId);
                }
            }
        }
        // The loop repeats because one pass can leave new pairs: "a\n\n\nb" becomes "a\n\nb" after
        // one pass and "a\nb" after the next.
        while (mInitContent != null && mInitContent.contains("\n\n")) {
            mInitContent = mInitContent.replaceAll("\n\n", "\n");
        }
        // Caps the editor text at 2000 characters.
        if (mInitContent.length() > 2000) {
            mInitContent = mInitContent.substring(0, 2000);
        }
        mGridAdapter = new GridAdapter(this);
        mGridAdapter.setData(mDataList);

    }

    @SuppressLint("NewApi")
    private void initView() {
        // Reads diaryId again; its value matches what initData read from the same intent.
        mDiaryId = getIntent().getStringExtra("diaryId");
        setOnClickListener(R.id.btn_cancel);
        setOnClickListener(R.id.btn_finish);
        setOnClickListener(R.id.layout_at_member);
        mFinishBtn = (TextView) findViewById(R.id.btn_finish);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mContent = (EditText) findViewById(R.id.edt_content);
        // Edit mode: every mentioned name is prefixed with "@" and passed with size 18 and the
        // blue color to RopUtils.getDiffTextSizeStringArray to style the initial text.
        if (mDiaryId != null) {
            mTitle.setText("修改日记");
            if (mInitContent != null) {
                Collection<CommentMemberEntity> members = mMapMember
                        .values();
                String[] tempArray = new String[members.size()];
                int i = 0;
                for (CommentMemberEntity m : members) {
                    tempArray[i] = "@" + m.memberName;
                    i++;
                }
                mContent.setText(RopUtils.getDiffTextSizeStringArray(
                        mInitContent, 18, tempArray,
                        getResources().getColor(R.color.res_blue)));
                // Places the caret after the initial text.
                mContent.setSelection(mInitContent.length());
            }
        }
        // Registered after setText, so filling the initial text does not run afterTextChanged or
        // flip isEdit.
        mContent.addTextChangedListener(mTextWatcher);
        mContent.setOnFocusChangeListener(focusListener);
        mGridPhotos = (MyGridView) findViewById(R.id.grid_photo);
        mGridPhotos.setOnItemClickListener(mPicClickListener);
        mGridPhotos.setAdapter(mGridAdapter);
        // Hides the navigation bar on API 14 and above.
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
        mContent.requestFocus();
        // Direct-launch modes; a cancelled picker in these modes closes the screen (see
        // onActivityResult).
        if ("photo".equals(type)) {

            doPickPhotoFromGallery();

        } else if ("take".equals(type)) {

            doTakePhoto();
        }
    }

    private void showUploadDialog() {
        // Each photo upload calls this, so the check stops a second dialog from stacking on a
        // visible one. The dialog cannot be cancelled by touch or back.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = ProgressDialog.show(this, "正在保存...", "请稍候...", true,
                    false);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void showBottomDialog(int popId, int drawable, int content,
                                  int treat) {
        // A new popup replaces mThreeMenuWindow each time; popId is what onTreatClick later
        // switches on.
        mThreeMenuWindow = BasePopupWindow.getWindow(this, popId, content, drawable,
                treat, null);
        mThreeMenuWindow.showAtLocation(
                (View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private boolean contentIsNull() {
        // True only for a new diary with blank text and no photos; an edit never counts as empty.
        return mDiaryId == null
                && mContent.getText().toString().trim().equals("")
                && mGridAdapter.getRealyCount() == 0;
    }

    private String getCommentsJson() {
        if (mDiaryId != null) {// 修改
            return getUpdateCommentsJson();
        } else {
            return getCreateCommentsJson();
        }
    }

    /**
     * Builds one item per grid photo carrying only its extension, e.g. "/x/DCIM/Camera/a.jpg"
     * gives "jpg". With no photos it builds a single text-only item. The text and mentioned ids go
     * on the first item.
     */
    private String getCreateCommentsJson() {
        CommentsEntity e = new CommentsEntity();
        CommentsItemEntity firstItem = null;
        if (mGridAdapter.getRealyCount() > 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                CommentsItemEntity item = new CommentsItemEntity();
                if (i == 0) {
                    firstItem = item;
                }
                String temp = mDataList.get(i).imageExtFileName;
                // For a path without a dot, lastIndexOf gives -1, the substring starts at 0 and
                // the whole path is kept.
                item.imageExtFileName = temp.substring(mDataList.get(i).imageExtFileName.lastIndexOf(".") + 1);
                e.comments.add(item);
            }
        } else {
            firstItem = new CommentsItemEntity();
            e.comments.add(0, firstItem);
        }
        firstItem.content = mContent.getEditableText().toString();
        firstItem.memberIdList = getMemberIds();
        return JSON.toJSONString(e);
    }

    /**
     * Only local photos become new items, in grid order, which is the order upLoadPic pairs them
     * with the returned keys. The first grid entry's commentId goes on firstItem so the text
     * attaches to it. Example: grid [server image id 5, local "/x/b.png"] gives items {commentId
     * 5, text}, {"png"}.
     */
    private String getUpdateCommentsJson() {
        UpdateCommentsEntity e = new UpdateCommentsEntity();
        UpdateCommentsItemEntity firstItem = null;
        // Declared outside the loop on purpose: once set it keeps its value, so later server
        // images do not reset it.
        UpdateCommentsItemEntity item = null;
        for (SimpleCommentEntity entity : mDataList) {
            if (entity.imageExtFileName != null
                    && !entity.imageExtFileName.equals("")) {
                item = new UpdateCommentsItemEntity();//新增照片
                String temp = entity.imageExtFileName;
                item.imageExtFileName = temp.substring(temp.lastIndexOf(".") + 1);
                e.updateComments.add(item);
            }
            if (firstItem == null) {
                if (item == null) {
                    firstItem = new UpdateCommentsItemEntity();
                    e.updateComments.add(firstItem);
                } else {
                    firstItem = item;
                }
                firstItem.commentId = entity.commentId;
            }
        }
        // Text-only comments are resent with empty content because their text now travels in the
        // first item.
        if (mContentList != null) {
            for (Integer id : mContentList) {
                UpdateCommentsItemEntity item1 = new UpdateCommentsItemEntity();
                item1.commentId = id;
                item1.content = "";
                e.updateComments.add(item1);
            }
        }
        if (mDeleteList != null) {
            for (int i = 0; i < mDeleteList.size(); i++) {
                UpdateCommentsItemEntity item1 = new UpdateCommentsItemEntity();
                item1.deleteFlag = 1;
                item1.commentId = mDeleteList.get(i).commentId;
                e.updateComments.add(item1);
            }
        }
        // No grid entries at all: a bare text item is placed at the front.
        if (firstItem == null) {
            firstItem = new UpdateCommentsItemEntity();
            e.updateComments.add(0, firstItem);
        }
        firstItem.content = mContent.getEditableText().toString();
        firstItem.memberIdList = getMemberIds();
        return JSON.toJSONString(e);
    }

    /** 图片是否有改变 */
    private boolean isPictrueEdit() {
        boolean isChanged = false;

        ArrayList<SimpleCommentEntity> tempList = (ArrayList<SimpleCommentEntity>) getIntent()
                .getSerializableExtra("commentsList");

        // No original list (new diary): any photo counts as a change.
        if (tempList == null && mDataList.size() > 0) {
            return true;

        } else if (tempList == null || mDataList == null) {
            return false;
        }

        if (tempList.size() == mDataList.size()) {
            int count = 0;
            for (int i = 0; i < tempList.size(); i++) {
                SimpleCommentEntity entity = tempList.get(i);
                for (int j = 0; j < mDataList.size(); j++) {
                    if (entity.commentId == mDataList.get(j).commentId) {
                        count++;
                        break;
                    }
                }
            }
            isChanged = count != tempList.size();
        } else {
            isChanged = true;
        }
        return isChanged;

    }

    // 按钮回调
    @Override
    public void treatClickEvent(int id) {
        switch (id) {
            // Without mentions the entry is saved at once with saveType "0"; with mentions the
            // NEW_DIARY popup lets the user choose between saveType "0" and "1".
            case R.id.btn_finish:// 保存
                hideKeyboard(mContent);
                if (contentIsNull()) {
                    showToast("请输入图片或文字");
                    return;
                }
                if (getMemberIds().size() == 0) {
                    saveDiary(getCommentsJson(), "0");
                } else if (mMapMember.size() > 0) {
                    showBottomDialog(2, R.array.pop_drawable_newdiary,
                            R.array.pop_content_newdiary,
                            R.array.pop_trate_drawable1);
                } else {
                    if (contentIsNull()) {
                        showToast("不能为空");
                        mThreeMenuWindow.dismiss();
                        return;
                    }
                    saveDiary(getCommentsJson(), "0");
                }
                break;
            // Back/cancel: an empty new diary just closes. Changed text or photos raise the draft
            // prompt; otherwise it closes unchanged.
            case R.id.btn_cancel:// 返回
                hideKeyboard(mContent);
                if (contentIsNull()) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    RopUtils.showOutAnim(this);
                    return;
                }
                if (isEdit || isPictrueEdit()) {
                    showBottomDialog(1, R.array.pop_drawable_newdiarydraft,
                            R.array.pop_content_newdiarydraft,
                            R.array.pop_trate_drawable1);

                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    RopUtils.showOutAnim(this);
                }
                break;
            case R.id.layout_at_member:// 选择小孩
                onEvent(StatisticKey.EVENT_DIARYNEW_SELECTSTUDENT_TOUCH);
                // Member picker; its selection returns under REQ_COURSE and is inserted through
                // addStudent.
                Intent in = new Intent(this, SimpleCourseActivity.class);
                startActivityForResult(in, REQ_COURSE);
                RopUtils.showInAnim(this);
                onEvent(StatisticKey.EVENT_DIARYCOMMENT_SELECT);
                break;

            default:
                break;
        }
    }

    private void saveDiary(String comments, String saveType) {
        // Guards against double submission; the finish button is disabled below and only
        // re-enabled in onSuccess.
        if (!mUploading) {
            initParam();
            ILog.d("content==>"
                    + mContent.getText().toString());
            // The content field is sent empty; the text travels inside the comments JSON instead.
            mParams.put("content",
                    "");
            mParams.put("saveType", saveType);
            save_type = saveType;
            ILog.d("comments-->" + comments);

            if (!comments.trim().equals("")) {
                mParams.put("comments", comments);
            }
            // Edit and create use different request types and versions, and only creation sends
            // the current location.
            if (mDiaryId != null) {// 编辑日记，走这个接口
                mParams.put("diaryId", mDiaryId);
                mParams.put("v", "1.2.1");
                sendRequest(10038, mParams, false);
            } else {
                mParams.put("v", "1.3.0");
                mParams.put("longitude", mApp.getLongitude() + "");
                mParams.put("latitude", mApp.getLatitude() + "");
                sendRequest(10037, mParams, false);
            }
            mUploading = true;
            mFinishBtn.setEnabled(false);
            mFinishBtn.setTextColor(getResources().getColor(
                    R.color.unenabled_txt));
        }
    }

    /** 从相册挑选图片 */
    protected void doPickPhotoFromGallery() {
        Intent in = new Intent(this, AlbumActivity.class);
        // Tells the album how many photos are already picked.
        in.putExtra("picked_size", mGridAdapter.getRealyCount());
        startActivityForResult(in, PHOTO_PICKED_LOCAL);
    }

    /** 拍照 */
    protected void doTakePhoto() {
        try {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            // A fresh file per capture; savePhoto later reads this same field, so it must survive
            // until the camera returns.
            mCurrentPhotoFile = new File(PHOTO_DIR,
                    RopUtils.getPhotoFileName());
            Intent intent = RopUtils.getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, PHOTO_PICKED_WITHOUT_DATA);
        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
        }
    }

    /** 裁剪图片 */
    protected void doCropPhoto(File f) {
        try {
            // 启动gallery去剪辑这个照片
            Intent intent = RopUtils.getCropImageIntent(Uri
                    .fromFile(f));
            // The cropped result returns under PHOTO_PICKED_WITH_DATA and is handled by
            // savePhotoByData.
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ILog.d("onActivityResult...");
        // In direct-launch mode a cancelled picker (result code 0) closes the screen. Both
        // successful pick paths below clear type, so later cancellations keep the screen open.
        if ((resultCode == 0 && !"".equals(type))
                && (type != null)) {
            finish();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_COURSE:
                    ArrayList<SimpleMemberEntity> entities = (ArrayList<SimpleMemberEntity>) data
                            .getSerializableExtra("member");
                    for (SimpleMemberEntity entity : entities) {
                        addStudent(entity.teamId, entity.memberId,
                                entity.memberName);
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA: // 剪切返回
                    savePhotoByData(data);
                    break;
                case CAMERA_WITH_DATA:
                    // After the camera returns here the photo is cropped before being added.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case PHOTO_PICKED_WITHOUT_DATA: // 拍照返回
                    type = "";
                    savePhoto(data);
                    break;
                case PHOTO_PICKED_LOCAL: // 相册返回
                    type = "";
                    updateGridView(data);
                    break;
                case VIEW_PHOTO: // 查看图片返回
                    delPhotoes(data);
                    break;
                case REQ_SHARE_SELECT:
                    // The share screen finished; this screen closes and reports success to its
                    // caller.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
            // Every successful result can change text, members or photos, so the finish button is
            // re-evaluated.
            updateRightBtn();
        }
    }

    /** 更新右上角按钮 */
    private void updateRightBtn() {
        // Enabled only when there is text or a photo and something differs from the starting
        // state: edited text or a changed photo set.
        if (contentIsNull()
                || (mContent.getText().toString().trim().equals("") && mGridAdapter
                .getRealyCount() == 0)) {
            mFinishBtn.setEnabled(false);
            mFinishBtn.setTextColor(getResources().getColor(
                    R.color.unenabled_txt));
        } else {
            if (isEdit || isPictrueEdit()) {
                mFinishBtn.setEnabled(true);
                mFinishBtn.setTextColor(getResources().getColor(
                        R.drawable.txt_white_selector));
            } else {
                mFinishBtn.setEnabled(false);
                mFinishBtn.setTextColor(getResources().getColor(
                        R.color.unenabled_txt));
            }

        }
    }

    /** 拍照后保存图片路径 */
    private void savePhoto(Intent data) {
        if (mCurrentPhotoFile != null) {
            // The path comes from mCurrentPhotoFile set in doTakePhoto, not from the returned
            // intent.
            mPicPath = mCurrentPhotoFile.getAbsolutePath();
            RopUtils.sendScanBroadcast(this, mPicPath);
            addToSubmitList();
        }
    }

    /** 保存裁剪后的图片 */
    private void savePhotoByData(Intent data) {
        boolean hasData = false;
        Bitmap photo = null;
        // 新增-裁剪后直接拿到了地址
        Uri photoUri = data.getData();
        // A crop that returns a Uri is resolved to a file path through the MediaStore DATA column.
        if (photoUri != null) {
            ContentResolver cr = this.getContentResolver();

            String[] pojo = {MediaStore.Images.Media.DATA};
            Uri uri = data.getData();
            CursorLoader cursorLoader = new CursorLoader(this, uri, pojo, null,
                    null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            cursor.moveToFirst();
            mPicPath = cursor.getString(cursor.getColumnIndex(pojo[0]));
            ILog.d("mPicPath111-->" + mPicPath);
        }

        // hasData stays false, so this block runs on every call. When the extras carry a bitmap,
        // it is written to mCurrentPhotoFile and that path becomes mPicPath.
        if (!hasData) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                photo = (Bitmap) extra.get("data");
                if (photo == null) {
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(CompressFormat.JPEG, 100, stream);
            }
            RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(),
                    photo, CompressFormat.JPEG);
            mPicPath = mCurrentPhotoFile.getAbsolutePath();
            ILog.d("mPicPath222-->" + mPicPath);
        }
        addToSubmitList();
    }

    /** 删除图片 */
    private void delPhotoes(Intent data) {
        // Photos removed in PhotoViewActivity come back as "del_datas".
        ArrayList<SimpleCommentEntity> delList = (ArrayList<SimpleCommentEntity>) data
                .getSerializableExtra("del_datas");
        ILog.d("del size -->" + delList.size());
        for (SimpleCommentEntity entity : delList) {
            for (SimpleCommentEntity old : mDataList) {
                // Server images match by URL and local ones by path. Only the first match is
                // removed, and the break right after remove ends the iteration over the list just
                // modified.
                if (entity.imageUrl != null
                        && !entity.imageUrl.equals("")) {
                    if (entity.imageUrl.equals(old.imageUrl)) {
                        mDataList.remove(old);
                        ILog.d("del size -->");
                        break;
                    }
                } else if (entity.imageExtFileName != null
                        && !entity.imageExtFileName.equals("")) {
                    if (entity.imageExtFileName
                            .equals(old.imageExtFileName)) {
                        mDataList.remove(old);
                        ILog.d("del size -->");
                        break;
                    }
                }
            }

            // Only server images need a delete instruction; local ones are simply dropped from the
            // grid.
            if (entity.imageUrl != null
                    && !entity.imageUrl.equals("")) {
                if (mDeleteList == null) {
                    mDeleteList = new ArrayList<SimpleCommentEntity>();
                }
                mDeleteList.add(entity);
                isModify = true;
            }

            mGridAdapter.setData(mDataList);
        }
        updateRightBtn();
    }

    /** 把拍到的图片路径保存 */
    private void addToSubmitList() {
        // New local entry: the path is stored in imageExtFileName, which the JSON builders and
        // upLoadPic treat as "not yet uploaded".
        SimpleCommentEntity e = new SimpleCommentEntity();
        e.imageExtFileName = mPicPath;
        mDataList.add(e);
        mGridAdapter.notifyDataSetChanged();

    }

    /** GridView调整 */
    private void updateGridView(Intent data) {
        // Album results: each picked image becomes a local entry, keeping its thumbnail path as
        // well.
        ArrayList<ImageItem> imgs = (ArrayList<ImageItem>) data
                .getSerializableExtra("img_list");
        ILog.d("updateGridView=" + imgs.size());
        if (imgs != null) {
            for (ImageItem item : imgs) {
                SimpleCommentEntity e = new SimpleCommentEntity();
                e.imageExtFileName = item.imagePath;
                e.thumbPath = item.thumbnailPath;
                mDataList.add(e);
            }
            mGridAdapter.setData(mDataList);
        }
        updateRightBtn();
        imgs.clear();
    }

    /** 批量上传照片 */
    private void upLoadPic(final CreateDiaryResp entity,
                           final int reqType) {
        UploadManager uploadManager = new UploadManager();
        mImageCount = entity.keys.size();
        for (int i = 0, start = 0; i < entity.keys.size(); i++) {
            for (int j = start; j < mDataList.size(); j++) {
                if (mDataList.get(j).imageExtFileName != null
                        && !mDataList.get(j).imageExtFileName.equals("")) {
                    int index = j;
                    // Each photo is shrunk by getimage, rotated by its EXIF degree when non-zero,
                    // and written to a timestamped temporary JPEG that is uploaded and then
                    // deleted.
                    int angle = RopUtils.readPictureDegree(mDataList.get(j).imageExtFileName);
                    Bitmap bitmap = getimage(mDataList.get(j).imageExtFileName);
                    ILog.d("width11-->" + bitmap.getWidth());
                    final String savePath = Environment
                            .getExternalStorageDirectory() + File.separator
                            + "garremex" + File.separator
                            + System.currentTimeMillis() + ".jpg";
                    if (angle > 0) {
                        RopUtils.rotaingImageView(savePath, bitmap,
                                CompressFormat.JPEG, angle);

                    } else {
                        RopUtils.saveBitmap(savePath, bitmap,
                                CompressFormat.JPEG);
                    }
                    bitmap.recycle();
                    ILog.d("savePath111-->" + savePath);
                    start = index + 1;

                    showUploadDialog();
                    uploadManager.put(savePath, entity.keys.get(i),
                            entity.uptoken, new UpCompletionHandler() {

                                @Override
                                public void complete(String key,
                                                     ResponseInfo info, JSONObject response) {
                                    // A missing response is a failure: the save unlocks and the
                                    // temporary file is removed.
                                    if (info == null || response == null) {
                                        mUploading = false;
                                        showToast("上传失败");
                                        mDialog.cancel();
                                        RopUtils.DeleteFile(new File(savePath));
                                        return;
                                    }
                                    ILog.d("info-->" + info.toString()
                                            + ",response-->" + response.toString()
                                            + " isok=" + info.isOK());
                                    try {
                                        if ((Integer) response.get("flag") == 0) {
                                            ILog.d("上传成功....");
                                            RopUtils.DeleteFile(new File(savePath));
                                            mImageCount--;
                                            // The last successful upload finishes the save the
                                            // same way onSuccess does when there are no photos.
                                            if (mImageCount == 0) {
                                                if (!"2".equals(save_type)
                                                        && 10037 == reqType) {
                                                    mDialog.cancel();
                                                    showToast("保存成功");
                                                    Intent intent = new Intent(
                                                            NewDiaryEditAcitity.this,
                                                            ShareSelectActivity.class);
                                                    intent.putExtra("shareContent",
                                                            entity.shareContent);
                                                    intent.putExtra("diaryID",
                                                            entity.diaryId);
                                                    intent.putExtra("diary_type", 0);
                                                    startActivityForResult(intent,
                                                            REQ_SHARE_SELECT);
                                                    RopUtils.showOutAnim(NewDiaryEditAcitity.this);

                                                } else {
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                    RopUtils.showOutAnim(NewDiaryEditAcitity.this);
                                                }

                                            }
                                        } else { // 上传图片出现失败判断
                                            mUploading = false;
                                            mDialog.cancel();
                                            showToast(response.get("msg") + "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }

                                }
                            }, null);
                    // One upload per key; the outer loop moves on to the next key.
                    break;
                }
            }
        }
    }

    /** 获取图片exif信息 */
    private int getExifInfo(String path) {
        // Returns the raw orientation tag: -1 when the tag is absent, 1 when the file cannot be
        // read.
        int orientation = 1;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            ILog.d("image orientation=" + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /** 写入图片exif方向信息 */
    private void setExitInfo(String path, int v) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, v + "");
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 请求回调 */
    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        // The button is re-enabled on every response; mUploading stays true on success, so
        // saveDiary still refuses a repeat.
        mFinishBtn.setEnabled(true);
        if (isFail(obj)) {
            mUploading = false;
            return;
        }
        if (10038 == reqType
                || 10037 == reqType) {
            CreateDiaryResp entity = (CreateDiaryResp) obj;
            // A non-empty token with keys means local photos must still be uploaded, and upLoadPic
            // finishes the flow when they are done.
            if (entity.uptoken != null && !entity.uptoken.equals("")
                    && entity.keys.size() != 0) {// 有图片

                upLoadPic(entity, reqType);

            } else if (entity.flag == 0) {// 保存成功
                showToast("保存成功");
                // A new, non-draft diary goes to the share screen; drafts and edits close with
                // RESULT_OK.
                if (!"2".equals(save_type)
                        && 10037 == reqType) {
                    Intent intent = new Intent(NewDiaryEditAcitity.this,
                            ShareSelectActivity.class);
                    intent.putExtra("shareContent", entity.shareContent);
                    intent.putExtra("diaryID", entity.diaryId);
                    intent.putExtra("diary_type", 0);
                    startActivityForResult(intent, REQ_SHARE_SELECT);

                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                    RopUtils.showOutAnim(this);
                }
            } else {
                mUploading = false;
                showToast("保存失败");
            }
        }

    }

    private Bitmap getimage(String srcPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 目标尺寸为800*480
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Sample size relative to a 480x800 target. Example: 3264x2448 (wide) gives be =
        // (int)(3264/480) = 6; 1080x1920 (tall) gives (int)(1920/800) = 2.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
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

    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Lowers JPEG quality by 10 per pass until the result is at most 100 KB by integer
        // division or quality reaches 0. Example: 350 KB at quality 100 tries 90, 80, ... until it
        // fits.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from the compressed bytes, so the caller gets the
        // reduced-quality image.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Member ids as a JSON array, or null when nobody is mentioned.
     */
    private String getMemberList() {
        Collection<CommentMemberEntity> members = mMapMember
                .values();
        if (members != null && members.size() > 0) {
            int[] arr = new int[members.size()];
            int i = 0;
            for (CommentMemberEntity entity : members) {
                arr[i++] = entity.memberId;
            }
            return JSON.toJSONString(arr);
        }
        return null;
    }

    /**
     * Copy of the mentioned members, or null when the map is empty.
     */
    private ArrayList<CommentMemberEntity> getMembers() {
        Collection<CommentMemberEntity> members = mMapMember
                .values();
        if (members != null && members.size() > 0) {
            return new ArrayList<CommentMemberEntity>(members);
        }
        return null;
    }

    /**
     * Never returns null: an empty map gives an empty list, so callers can call size() directly.
     */
    private ArrayList<Integer> getMemberIds() {
        ArrayList<Integer> list = null;
        if (mMapMember == null || mMapMember.size() == 0) {
            return new ArrayList<Integer>();
        }
        Collection<CommentMemberEntity> members = mMapMember.values();
        if (members != null && members.size() > 0) {
            list = new ArrayList<Integer>();
            for (CommentMemberEntity entity : members) {
                list.add(entity.memberId);
            }
        }
        return list;
    }

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                onEvent(StatisticKey.EVENT_DIARYNEW_TEXTBOX_FOCUS);
            }
        }
    };

    private OnItemClickListener mPicClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Grid position 0 is the add tile (GridAdapter shifts items by one), which opens the
            // camera/album popup.
            if (position == 0) {
                onEvent(StatisticKey.EVENT_DIARYNEW_ADDMORE_TOUCH);
                mNewFlag = true;
                showBottomDialog(TAKE_PHOTO,
                        R.array.pop_drawable_taskphoto,
                        R.array.pop_content_taskphoto,
                        R.array.pop_trate_drawable1);
                hideKeyboard(mContent);
                mThreeMenuWindow.showAtLocation(
                        (View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);
            } else {
                // Other tiles open the viewer at the matching mDataList index; deletions come back
                // under VIEW_PHOTO.
                Intent in = new Intent(NewDiaryEditAcitity.this,
                        PhotoViewActivity.class);
                in.putExtra("datas", mDataList);
                in.putExtra("pos", position - 1);
                startActivityForResult(in, VIEW_PHOTO);
            }

        }
    };

    private void addStudent(int tId, int mId, String name) {
        CommentMemberEntity m = new CommentMemberEntity();
        m.memberId = mId;
        m.memberName = name;
        // Registering the member first matters: the text change below runs updateSpan, which drops
        // any map entry whose "@name" is missing from the text.
        mMapMember.put(name, m);
        String s = "@" + name + " ";
        int index = mContent.getSelectionStart();// 获取光标所在位置
        Editable edit = mContent.getEditableText();// 获取EditText的文字
        if (index < 0 || index >= edit.length()) {
            edit.append(s);
        } else {
            edit.insert(index, s);
        }
        mContent.setSelection(s.length() + index);

    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ILog.d("afterTextChanged s=" + s);
            // isEdit is false when the text is blank or, with newlines removed, equals the initial
            // text.
            if (s.toString().trim().equals("")
                    || s.toString().trim().replace("\n", "")
                    .equals(mInitContent)) {
                isEdit = false;
            } else {
                isEdit = true;
            }
            ILog.d("isEdit-->" + isEdit);
            // All highlights are cleared and rebuilt on each change so spans of edited mentions do
            // not linger.
            removeSpan(s);
            updateSpan(s);
            updateRightBtn();
        }
    };

    /** 移除高亮 */
    private void removeSpan(Editable s) {
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(),
                ForegroundColorSpan.class);
        if (spans != null) {
            for (ForegroundColorSpan span : spans) {
                s.removeSpan(span);
            }
        }
    }

    /** 增加高亮 */
    private void updateSpan(Editable s) {
        // Colors every "@name" occurrence. Mentions no longer in the text are collected and
        // removed from mMapMember after the loop, so deleting the text also drops the member from
        // the request.
        String ss = s.toString();
        Collection<CommentMemberEntity> members = mMapMember
                .values();
        ArrayList<String> removeList = null;
        for (CommentMemberEntity m : members) {
            String name = "@" + m.memberName;
            if (!ss.contains(name)) {
                if (removeList == null) {
                    removeList = new ArrayList<String>();
                }
                removeList.add(m.memberName);
                continue;
            }
            // Example: "@Li hi @Li" with name "@Li": spans at 0..3 and 7..10, then i becomes 10
            // and the loop ends.
            for (int i = 0; i < ss.length(); i += name.length()) {
                i = ss.indexOf(name, i);
                if (i > -1) {
                    ForegroundColorSpan span = new ForegroundColorSpan(blue);
                    s.setSpan(span, i, i + name.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    break;
                }
            }
        }
        if (removeList != null) {
            for (String name : removeList) {
                mMapMember.remove(name);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same cancel logic as the cancel button, including the draft
        // prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            treatClickEvent(R.id.btn_cancel);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any popup still showing so it does not outlive the activity.
        if (mThreeMenuWindow != null) {
            mThreeMenuWindow.dismiss();
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends
            BaseListAdapter<SimpleCommentEntity> {
        public GridAdapter(Context context) {
            super(context);
        }

        /**
         * Number of real photos, without the add tile counted by getCount.
         */
        public int getRealyCount() {
            return super.getCount();
        }

        @Override
        public int getCount() {
            // One extra slot for the add tile at position 0.
            return super.getCount() + 1;
        }

        public class ViewHolder {
            ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 0 shows the add button; position p shows item p-1. Server images load by
            // URL and local ones by file path.
            if (position == 0) {
                holder.image.setImageResource(R.drawable.btn_create_note_selector);
            } else {

                SimpleCommentEntity entity = (SimpleCommentEntity) getItem(position - 1);
                if (entity.imageUrl != null
                        && !entity.imageUrl.equals("")) {
                    BaseImageLoader.setUrlDrawable(holder.image, entity.imageUrl);
                } else {
                    ILog.d("imageExtFileName=" + entity.imageExtFileName);
                    BaseImageLoader.loadLoaclImage(NewDiaryEditAcitity.this, holder.image, entity.imageExtFileName, 0);
                }
            }
            return convertView;
        }

    }

    /** 三菜单 */
    @Override
    public void onTreatClick(int popId, int index) {

        // Index 11 is cancel in every popup; it returns early, skipping the dismiss at the end.
        switch (popId) {
            // 新建日记
            case NEW_DIARY:
                switch (index) {
                    case 11:
                        mThreeMenuWindow.miss();
                        return;
                    // Save-prompt options: 1 saves with saveType "0", 2 with saveType "1".
                    case 1:
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                            break;
                        }
                        saveDiary(getCommentsJson(), "0");
                        break;
                    case 2:
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                            break;
                        }
                        saveDiary(getCommentsJson(), "1");
                        break;
                }
                break;
            // 提示是否保存草稿
            case NEW_DIARY_DRAFT:// 保存草稿
                switch (index) {
                    case 11:// 取消
                        mThreeMenuWindow.miss();
                        return;
                    // Draft-prompt options: 1 saves as a draft ("2", which skips the share
                    // screen), 2 discards and closes.
                    case 1:
                        if (contentIsNull()) {
                            showToast("不能为空");
                            mThreeMenuWindow.dismiss();
                            break;
                        }

                        saveDiary(getCommentsJson(), "2");
                        break;
                    case 2:
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        RopUtils.showOutAnim(this);
                        break;
                }
                break;
            case TAKE_PHOTO: {
                switch (index) {
                    case 11:// 取消
                        mThreeMenuWindow.miss();
                        return;
                    // Camera/album popup: 1 takes a photo, 2 picks from the album.
                    case 1: // 拍照
                        doTakePhoto();
                        break;
                    case 2:// 从相册挑选
                        doPickPhotoFromGallery();
                        break;

                    default:
                        break;
                }
                break;
            }
        }
        mThreeMenuWindow.dismiss();
    }

}
