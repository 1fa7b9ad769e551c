/*
 * Shows one member's details and check-in history, and lets the user edit the member or replace
 * the avatar. onCreate reads the member identity from the launching Intent; request type 10035
 * then fetches a CheckInResp. Its history feeds ListAdapter and its fields fill the header that
 * addHeader builds. To change the avatar, the popup leads to the camera or gallery, an optional
 * crop, and then onActivityResult, which stores the image path in mPicPath and sends request type
 * 10106. That reply carries a key and token; the image is shrunk, saved to a temporary file and
 * uploaded with UploadManager, and the detail is fetched again. mUpdate records an edit so that
 * leaving reports RESULT_OK to the caller.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.trainee.CheckInEntity;
import com.garremex.checkin.model.trainee.CheckInResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopTreatClick so the avatar popup reports the tapped choice to onTreatClick.
 */
public class StudentDetailActivity extends XBaseActivity implements
        BasePopupWindow.PopTreatClick {

    private ListView mListView;
    private ListAdapter mAdapter;
    private int mMemberId;
    private String mPhoneNumber;
    private int mTeamId;
    private int mStatus;
    /**
     * Replaced by the server's history list on each 10035 reply; its size decides whether the
     * empty-history prompt shows.
     */
    private ArrayList<CheckInEntity> mMemberList = new ArrayList<CheckInEntity>();
    /**
     * Null until the first 10035 reply succeeds; addHeader reads it, so the header can only be
     * built after that reply.
     */
    private CheckInResp mCheckInData;
    private Typeface fontFace;
    private TextView tv_student_name;
    private TextView tv_student_phone;
    private TextView tv_edit;
    private String mMemberName;
    private TextView tv_check_num, tv_lesson_num;
    private LinearLayout ll_check, ll_lesson;
    private TextView tv_prompt;
    private LinearLayout lv_prompt;
    private SimpleMemberEntity mEntity;
    /**
     * When 1, the header shows the prompt and lesson count and hides the edit link; any other
     * value, including the default 0, shows the edit link and hides the lesson block.
     */
    private int type;
    private CircleImageView iv_student;
    protected BasePopupWindow window;
    protected static final int PHOTO = 0;
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Camera captures are written under the camera folder of external storage; doTakePhoto creates
     * the folder if it is absent.
     */
    private static final File PHOTO_DIR = new File(Environment
            .getExternalStorageDirectory()
            + "/DCIM/Camera");
    /**
     * Set after a successful edit; leaving through either back path then returns RESULT_OK so the
     * caller can refresh.
     */
    private boolean mUpdate;
    /**
     * Local path of the image to upload; onSuccess also treats it as a flag, where a non-null
     * value means the header already exists and only the avatar is reloaded.
     */
    private String mPicPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_student_detail);
        // init must run first, because getMemberDetail sends the member and team ids that init
        // reads from the Intent.
        init();
        getMemberDetail();
    }

    private void init() {
        fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
        // The progress dialog is created once and hidden at once, so the upload path can later
        // show and cancel this same instance.
        mDialog = ProgressDialog.show(StudentDetailActivity.this, "正在上传...",
                "请稍候...", true, false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.dismiss();
        // 获取Intent中的学员信息
        mMemberId = getIntent().getIntExtra("memberId", 0);
        mTeamId = getIntent().getIntExtra("teamId", 0);
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        mMemberName = getIntent().getStringExtra("memberName");
        mStatus = getIntent().getIntExtra("status", 0);
        // Missing extras default to 0, so a launch without "type" takes the non-1 branch in
        // addHeader.
        type = getIntent().getIntExtra("type", 0);

        // Passed on unchanged to the edit screen, apart from its avatarUrl, which each server
        // reply overwrites.
        mEntity = (SimpleMemberEntity) getIntent().getSerializableExtra(
                "entity");

        setOnClickListener(R.id.btn_back);
        setOnClickListener(R.id.btn_edit);
        mListView = (ListView) findViewById(R.id.listview);
        // The adapter starts with the empty list; onSuccess swaps in the server list later.
        mAdapter = new ListAdapter(mMemberList);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Inflates the header, binds its views to fields and fills them from mCheckInData, so it
     * assumes a 10035 reply has arrived. The bound views, such as tv_student_name and iv_student,
     * are written again later by onActivityResult and the upload callback.
     */
    private View addHeader() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.header_student_detail, null);
        tv_student_name = (TextView) view.findViewById(R.id.tv_student_name);
        lv_prompt = (LinearLayout) view.findViewById(R.id.lv_prompt);
        tv_student_phone = (TextView) view.findViewById(R.id.tv_student_phone);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(StudentDetailActivity.this,
                        EditStudentDetailActivity.class);
                i.putExtra("teamId", mTeamId);
                i.putExtra("memberId", mMemberId);
                i.putExtra("memberName", mMemberName);
                i.putExtra("phoneNumber", mPhoneNumber);
                i.putExtra("entity", mEntity);
                // Request code 10 routes the edit result to the first case of onActivityResult;
                // this is the same launch that btn_edit performs in treatClickEvent.
                startActivityForResult(i, 10);
                RopUtils.showInAnim(StudentDetailActivity.this);
                onEvent(StatisticKey.EVENT_STUDENTDETAIL_EDIT);
            }
        });
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        tv_check_num = (TextView) view.findViewById(R.id.tv_check_num);
        tv_lesson_num = (TextView) view.findViewById(R.id.tv_lesson_num);
        ll_lesson = (LinearLayout) view.findViewById(R.id.ll_lesson);
        ll_check = (LinearLayout) view.findViewById(R.id.ll_check);
        iv_student = (CircleImageView) view.findViewById(R.id.iv_student);

        if (type == 1) {
            tv_prompt.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            // Appending an empty string turns the count into a String, so setText shows it as
            // text.
            tv_lesson_num.setText(mCheckInData.lessonNum + "");
        } else {
            tv_prompt.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            ll_lesson.setVisibility(View.GONE);
        }
        tv_student_name.setText(mCheckInData.name);
        tv_student_phone.setText(mCheckInData.phoneNumber);
        tv_check_num.setText(mCheckInData.checkNum + "");
        tv_check_num.setTypeface(fontFace);
        tv_lesson_num.setTypeface(fontFace);
        // Copying the URL keeps the entity passed to the edit screen in step with the avatar just
        // shown.
        mEntity.avatarUrl = mCheckInData.avatarUrl;
        BaseImageLoader.setUrlDrawable(iv_student, mCheckInData.avatarUrl,
                R.drawable.default_avatar);
        iv_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // PHOTO is the popup id; onTreatClick switches on it and on the tapped index to
                // start the camera or the gallery.
                window = BasePopupWindow.getWindow(StudentDetailActivity.this,
                        PHOTO, R.array.pop_content_taskphoto,
                        R.array.pop_drawable_taskphoto,
                        R.array.pop_trate_drawable1, null);
                window.showAtLocation(
                        (View) findViewById(R.id.layout_title_bar),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        return view;
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.btn_back:
                if (mUpdate){
                    setResult(RESULT_OK);
                }
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.btn_edit:
                Intent i = new Intent(this, EditStudentDetailActivity.class);
                i.putExtra("teamId", mTeamId);
                i.putExtra("memberId", mMemberId);
                i.putExtra("memberName", mMemberName);
                i.putExtra("phoneNumber", mPhoneNumber);
                i.putExtra("entity", mEntity);
                startActivityForResult(i, 10);
                RopUtils.showInAnim(this);
                onEvent(StatisticKey.EVENT_STUDENTDETAIL_EDIT);
                break;

            default:
                break;
        }
    }

    /**
     * Fills mParams after initParam and sends them as request type 10035; the reply is handled in
     * onSuccess.
     */
    private void getMemberDetail() {
        initParam();
        mParams.put("memberId", mMemberId);
        mParams.put("teamId", mTeamId);
        mParams.put("phoneNumber", mPhoneNumber);
        mParams.put("v", "1.4.0");
        sendRequest(10035, mParams, false);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // Status 0 from the edit screen means the member was saved: the header text is
                    // updated at once and the detail is fetched again. Status -1 closes this
                    // screen with RESULT_OK too. Any other status does nothing.
                    if (data.getIntExtra("status", 0) == 0) {
                        mPhoneNumber = data.getStringExtra("phoneNumber");
                        mMemberName = data.getStringExtra("memberName");
                        // A non-null path here makes the next 10035 reply reload the avatar
                        // instead of adding another header.
                        mPicPath = data.getStringExtra("photo");
                        tv_student_name.setText(mMemberName);
                        tv_student_phone.setText(mPhoneNumber);
                        mUpdate=true;
                        getMemberDetail();
                    } else if (data.getIntExtra("status", 0) == -1) {
                        setResult(RESULT_OK);
                        finish();
                        RopUtils.showOutAnim(this);
                    }
                    break;
                // Reached from gallery picks and from the crop that follows a camera capture. A
                // returned URI is resolved to a file path; a result with no URI is read as a
                // bitmap from the "data" extra.
                case PHOTO_PICKED_WITH_DATA:
                    Bitmap photo = null;
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        String[] pojo = { MediaStore.Images.Media.DATA };
                        Uri uri=data.getData();
                        CursorLoader cursorLoader = new CursorLoader(
                                StudentDetailActivity.this,
                                uri, pojo, null, null, null);
                        // With no cursor from the provider, the URI's own path is used, as for a
                        // file URI.
                        Cursor cursor = cursorLoader.loadInBackground();
                        if(cursor == null){
                            mPicPath = photoUri.getPath();
						}else {
							// The first row's DATA column holds the file path of the chosen image.
							cursor.moveToFirst();
	                        int columnIndex = cursor.getColumnIndex(pojo[0]);
	                        mPicPath = cursor.getString(columnIndex);
						}
                        if (mPicPath == null) {
                            showToast("上传失败");
                            break;
                        }
                        // The text after the last dot becomes the extension sent with the request:
                        // for /x/a.png it is png. With no dot, lastIndexOf gives -1 and the whole
                        // path is sent.
                        String flag = mPicPath.substring(mPicPath.lastIndexOf(".") + 1);
                        uploadAvatar(flag);
                        break;
                    }
                    // photo is still null at this point, so this block runs whenever the result
                    // carried no URI.
                    if (photo == null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            photo = (Bitmap) extra.get("data");
                            if (photo == null) {
                                break;
                            }
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100,
                                    stream);
                        }
                        // The bitmap is saved over the file chosen in doTakePhoto, so
                        // mCurrentPhotoFile must have been set by a capture in this instance.
                        RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(),
                                photo, Bitmap.CompressFormat.JPEG);
                        mPicPath = mCurrentPhotoFile.getAbsolutePath();
                        uploadAvatar("jpg");
                    }
                    break;
                // The camera wrote its image to mCurrentPhotoFile; cropping it brings the result
                // back as PHOTO_PICKED_WITH_DATA.
                case CAMERA_WITH_DATA:
                    // 拍照完成后进行裁剪
                    doCropPhoto(mCurrentPhotoFile);
            }

        }

    }

    /**
     * Any failure to build or launch the crop intent is only logged, and the avatar stays
     * unchanged.
     */
    protected void doCropPhoto(File f) {
        try {
            Intent intent = RopUtils.getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String imgType) {
        // Only the extension is sent with this request. The 10106 reply carries the key and upload
        // token that onSuccess uses to upload the image at mPicPath.
        initParam();
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("memberId", mMemberId);
        mParams.put("teamId", mTeamId);
        mParams.put("fileExtName", imgType);
        mParams.put("v", "1.4.0");
        sendRequest(10106, mParams, true);
    }

    /**
     * Decodes in two passes. The first reads only the dimensions; the second decodes with an
     * inSampleSize chosen against a 480x800 box, and compressImage then shrinks the JPEG. Example:
     * a 3264x2448 landscape image gives be = (int)(3264/480) = 6, which the decoder rounds down to
     * 4, giving 816x612. A square image matches neither branch and is decoded at full size.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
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
        // A null result, for example an unreadable file, makes onSuccess report failure.
        if (bitmap == null)
            return null;
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * Re-encodes as JPEG at falling quality until the size is at most 200 KB, then decodes the
     * bytes back into a Bitmap. Example: 350 KB at quality 100, 240 KB at 90 and 180 KB at 80 stop
     * the loop at 80.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means the loop continues only while the data is at least 201 × 1024
        // bytes.
        while (baos.toByteArray().length / 1024 > 200) {
            // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        // 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    @Override
    public void onSuccess(final Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        if (!isFail(obj)) {

            // On a 10035 reply the history replaces both the adapter's list and mMemberList, so
            // the two now refer to one list.
            if (10035 == reqType) {
                    mCheckInData = (CheckInResp) obj;
                    mEntity.avatarUrl = mCheckInData.avatarUrl;
                    mAdapter.setMemberList(mCheckInData.lessonHistoryList);
                    mMemberList = mCheckInData.lessonHistoryList;

                    // The adapter is detached before addHeaderView, since older ListView versions
                    // reject a header added after an adapter is set.
                    mListView.setAdapter(null);
                    // A null mPicPath means no edit or upload has happened yet, so this is the
                    // first reply and the header is built; later replies only refresh the avatar.
                    if (mPicPath == null) {
                        mListView.addHeaderView(addHeader());
					}else {
                        BaseImageLoader.setUrlDrawable(iv_student, mCheckInData.avatarUrl,
                                R.drawable.default_avatar);
					}
                    // An empty history shows the prompt row inside the header.
                    if (mMemberList.size() == 0) {
                        lv_prompt.setVisibility(View.VISIBLE);
                    } else {
                        lv_prompt.setVisibility(View.GONE);
                    }
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    Log.v("HUPU", "CheckInResp.size-->"
                            + mCheckInData.lessonHistoryList.size());
            }else if (10106 == reqType){
                // On a 10106 reply the image at mPicPath is shrunk, saved as a timestamped JPEG in
                // the external storage root, and that temporary file is uploaded with the returned
                // key and token.
                final UploadAvatarResp entity=(UploadAvatarResp)obj;
                Bitmap bitmap = getimage(mPicPath);
                if (bitmap == null) {
                    showToast("上传失败");
                    return;
                }
                ILog.d("width11-->"+bitmap.getWidth());
                final String savePath=Environment.getExternalStorageDirectory()
                        + File.separator+ System.currentTimeMillis()+".jpg";
                RopUtils.saveBitmap(savePath, bitmap, Bitmap.CompressFormat.JPEG);
                ILog.d("savePath111-->"+savePath);
                if (!mDialog.isShowing()){
                    mDialog.show();
                }
                UploadManager uploadManager=new UploadManager();
                // The completion handler receives the stored key and the server JSON; success
                // means the response's key equals the requested key. Each branch cancels the
                // dialog and deletes the temporary file.
                uploadManager.put(savePath, entity.key, entity.uptoken, new UpCompletionHandler() {
					
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						  if (info==null||response==null){
	                            showToast("上传失败");
	                            mDialog.cancel();
	                            RopUtils.DeleteFile(new File(savePath));
	                       }else {
	                           ILog.d("info-->"+info.toString()+",response-->"+response.toString());
	                           try {
	                               if (response.getString("key").equals(entity.key)){
	                                   showToast("上传成功");
	                                   mDialog.cancel();
	                                   RopUtils.DeleteFile(new File(savePath));
	                                   // The avatar is shown at once from the local file at 100dp,
	                                   // while getMemberDetail fetches the server URL.
	                                   iv_student.setImageBitmap(BaseImageLoader.loadBitmapFromStream(StudentDetailActivity.this, true, mPicPath, RopUtils.convertDipOrPx(getApplicationContext(),100), RopUtils.convertDipOrPx(getApplicationContext(),100)));
	                                   getMemberDetail();
	                                   // After 500 ms a media-scan broadcast for mPicPath is sent
	                                   // through the activity's handler.
	                                   handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												RopUtils.sendScanBroadcast(StudentDetailActivity.this, mPicPath);
											}
										}, 500);
	                               }else {
	                                   mDialog.cancel();
	                                   RopUtils.DeleteFile(new File(savePath));
	                                   // On a key mismatch the response's msg field is shown; if
	                                   // it is absent, get throws JSONException and the catch
	                                   // block reports a failure.
	                                   showToast(""+response.get("msg"));
	                              }
	                           } catch (JSONException e) {
	                               e.printStackTrace();
	                               showToast("上传失败");
	                               mDialog.cancel();
	                               RopUtils.DeleteFile(new File(savePath));
	                           }
	                       }
					}
				}, null);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUpdate){
                setResult(RESULT_OK);
            }
            finish();
            RopUtils.showOutAnim(this);
        }// 按下键盘上的keyCode为4的返回键
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    Handler handler=new Handler();

    /**
     * Renders one row per history entry and reuses rows through ViewHolder tags. It holds a
     * reference to the list it is given, not a copy.
     */
    private class ListAdapter extends BaseAdapter {

        private ArrayList<CheckInEntity> memberList = new ArrayList<CheckInEntity>();

        public ListAdapter(ArrayList<CheckInEntity> memberList) {
            this.memberList = memberList;
        }

        public void setMemberList(ArrayList<CheckInEntity> memberList) {
            this.memberList = memberList;
        }

        @Override
        public int getCount() {
            // The count comes from the held list. setMemberList alone does not redraw, so callers
            // follow it with notifyDataSetChanged or a fresh setAdapter.
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView time;
            TextView address;
            TextView course_name;
            TextView flag;
            public TextView tv_num;
            RelativeLayout item_mid;
            ImageView divider;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder item;
            CheckInEntity entity = memberList.get(position);
            // A view is inflated only when no recycled view is given; the holder is stored in the
            // tag so reused rows skip the findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(StudentDetailActivity.this).inflate(
                        R.layout.student_detail_item, parent, false);
                item = new ViewHolder();

                item.time = (TextView) view.findViewById(R.id.time);
                item.address = (TextView) view.findViewById(R.id.address);
                item.course_name = (TextView) view.findViewById(R.id.course_name);
                item.flag = (TextView) view.findViewById(R.id.flag);
                item.tv_num = (TextView) view.findViewById(R.id.tv_num);
                item.tv_num.setTypeface(fontFace);
                item.item_mid = (RelativeLayout) view.findViewById(R.id.item_mid);
                item.divider = (ImageView) view.findViewById(R.id.divider);
                view.setTag(item);
            } else {
                item = (ViewHolder) view.getTag();
            }
            // An entry of type 0 shows its count in red; any other type shows it in blue.
            if (entity.type == 0) {
                item.tv_num.setTextColor(getResources().getColor(
                        R.color.res_red));
            } else {
                item.tv_num.setTextColor(getResources().getColor(
                        R.color.res_blue));
            }
            item.tv_num.setText(entity.doNum + "");
            // The time is set only when createTime is non-empty, and it is formatted as month,
            // day, hour and minute.
            if (entity.createTime != null && !entity.createTime.equals("")) {
                item.time.setText(DateUtil.formatDate(entity.createTime,
                        DateUtil.DateFormat.MMDD_HHMM));
            }
            if (entity.address != null && !entity.address.equals("")) {
                item.address.setText(entity.address);
            } else {
                item.address.setText("未知地点");
            }
            // These settings are reset on each bind; the middle block's height is 62dp converted
            // to pixels.
            item.item_mid.setBackgroundColor(0);
            item.course_name.setVisibility(View.GONE);
            item.flag.setVisibility(View.VISIBLE);
            item.divider.setVisibility(View.VISIBLE);
            item.item_mid.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, RopUtils.convertDipOrPx(getApplicationContext(), 62)));

            return view;
        }

    }
    
    /**
     * The picked image returns under PHOTO_PICKED_WITH_DATA with a URI. If no app handles the
     * intent, the error is only logged.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the camera folder, names a new file in it and asks the camera to write there.
     * mCurrentPhotoFile must stay set until the CAMERA_WITH_DATA result arrives.
     */
    protected void doTakePhoto() {
        try {
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, RopUtils.getPhotoFileName());
            Intent intent = RopUtils.getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

	@Override
	public void onTreatClick(int popId, int index) {
        switch (popId) {
        case PHOTO:
            switch (index) {
            case 1:
                // External storage must be mounted because the capture is written under PHOTO_DIR.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    doTakePhoto();
                     window.dismiss();
                } else {
                    showToast("sd卡不可用..");
                    window.dismiss();
                }
                break;
            case 2:
                doPickPhotoFromGallery();
                window.dismiss();
                break;
            case 11:
                window.miss();
                break;
            default:
                window.dismiss();
                break;
            }
            break;

        default:
            window.dismiss();
            break;
        }
		
	}

}
