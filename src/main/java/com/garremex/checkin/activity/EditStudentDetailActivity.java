/*
 * Lets the user edit one member's name, phone and avatar, or remove the member, and hands the
 * outcome back to the calling screen through the activity result. The ids, the current values and
 * a SimpleMemberEntity arrive as intent extras in initView. The finish button validates the inputs
 * and then either saves directly or first runs the avatar upload chain: a 10106 request for a key
 * and token, a scaled and recompressed copy of mPicPath written to external storage, a put through
 * the Qiniu UploadManager, and, only when the returned key matches, the 10027 update request.
 * Photos come from the gallery, or from the camera followed by a crop; both results arrive under
 * PHOTO_PICKED_WITH_DATA and leave mPicPath and imgType set. When the network is off, saving and
 * removal skip the server and return their result at once.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStudentDetailActivity extends XBaseActivity implements BasePopupWindow.PopTreatClick {
    /**
     * Popup ids passed to BasePopupWindow.getWindow and switched on in onTreatClick, so the
     * removal confirmation and the photo source menu can be told apart.
     */
    private static final int DELETE_STUDENT = 1;
    private static final int PHOTO = 2;
    /**
     * Request codes for startActivityForResult; the gallery pick and the crop both use
     * PHOTO_PICKED_WITH_DATA, so onActivityResult handles their results in one branch.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Folder the camera writes new photos into; doTakePhoto creates it when needed.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private EditText mNameEt;
    private EditText mPhoneEt;
    private int mTeamId;
    private int mMemberId;
    /**
     * Extension of the chosen avatar; it stays null until a photo is picked or taken, and a
     * non-null value is what makes the finish button upload before updating.
     */
    private String imgType = null;
    private String mMemberName;
    private String mPhoneNumber;
    private SimpleMemberEntity mEntity;
    /**
     * Created once in initView and reused to show progress during the Qiniu upload.
     */
    private ProgressDialog mDialog;
    /** 上传头像的照片地址 */
    private String mPicPath;
    /**
     * Target file for the camera, set only by doTakePhoto; the camera and crop branches of
     * onActivityResult read it, so they rely on that call having run first.
     */
    private File mCurrentPhotoFile;
    private CircleImageView user_iv;
    /**
     * Holds whichever popup is currently open, the removal confirmation or the photo menu, so
     * onActivityResult and onTreatClick can dismiss it.
     */
    private BasePopupWindow mWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_student_detail_edit);
        ILog.d("oncreate LoginActivity");
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        // The dialog is shown and dismissed at once so that a configured instance exists; the
        // upload path later only calls show and cancel on it.
        mDialog = ProgressDialog.show(this, "正在上传...", "请稍候...", true, false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.dismiss();

        Intent intent = getIntent();
        // Missing ids default to 0; both values are sent unchanged in the update, delete and
        // upload requests.
        mTeamId = intent.getIntExtra("teamId", 0);
        mMemberId = intent.getIntExtra("memberId", 0);
        mMemberName = intent.getStringExtra("memberName");
        mPhoneNumber = intent.getStringExtra("phoneNumber");
        // mEntity must be present, since its avatar URL is read below and its name and phone are
        // overwritten after a save.
        mEntity = (SimpleMemberEntity) intent.getSerializableExtra("entity");

        setOnClickListener(R.id.btn_finish);
        setOnClickListener(R.id.btn_delete);
        setOnClickListener(R.id.btn_cancel);
        // 录入名字和手机数据，录入头像
        setOnClickListener(R.id.ll_edit_image);

        user_iv = (CircleImageView) findViewById(R.id.user_iv);
        // Shows the current avatar from the server URL, with the default drawable as placeholder.
        BaseImageLoader.setUrlDrawable(user_iv, mEntity.avatarUrl, // 头像
                getResources().getDrawable(R.drawable.default_avatar));

        mNameEt = (EditText) findViewById(R.id.name_et);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mNameEt.setText(mMemberName);
        mPhoneEt.setText(mPhoneNumber);
        // 光标移到最后
        if (mMemberName != null && mMemberName.length() > 0) {
            mNameEt.setSelection(mMemberName.length());
        }
        // 去除虚拟按键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // One listener serves both fields and reports a statistics event for whichever field gains
        // focus.
        FocusChangeListener focus = new FocusChangeListener();
        mNameEt.setOnFocusChangeListener(focus);
        mPhoneEt.setOnFocusChangeListener(focus);
        // 弹出键盘
        showKeyboardByMenu();
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
        case R.id.btn_finish:
            /** 点击完成后判断是否需要上传头像，如果需要上传头像则等待上传返回后再去调用修改信息的接口，否则不用等待 直接调接口 */
            if (mNameEt.getText().toString().trim().length() == 0) {
                showToast("姓名不能为空");
            } else if (mPhoneEt.getText().toString().trim().length() == 0) {
                showToast("手机号码不能为空");
            } else if (mPhoneEt.getText().toString().trim().length() == 11) {
                // With a new avatar chosen the update is deferred: uploadAvatar asks for upload
                // credentials, and updata runs only after the Qiniu put confirms the key in
                // onSuccess.
                if (imgType != null) {
                    uploadAvatar(imgType);
                } else {
                    updata();
                }
            } else {
                showToast("请输入正确手机号");
            }
            break;
        case R.id.btn_cancel:
            // Cancel returns RESULT_CANCELED with no data, so the caller keeps its old values.
            setResult(RESULT_CANCELED);
            onEvent(StatisticKey.EVENT_STUDENTDETAIL_CANCELEDIT);
            finish();
            RopUtils.showOutAnim(this);
            break;
        case R.id.btn_delete:
        	hideKeyboard(mNameEt);
            // Opens the removal confirmation; the choice comes back through onTreatClick under
            // DELETE_STUDENT.
            mWindow = BasePopupWindow.getWindow(this, DELETE_STUDENT, R.array.pop_trate_drawable2, "确定移除该学员？");
            mWindow.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            onEvent(StatisticKey.EVENT_STUDENTDETAIL_REMOVE);
            break;
        case R.id.ll_edit_image: // 选择照片
        	hideKeyboard(mNameEt);
        	hideKeyboard(mPhoneEt);
            // Opens the photo source menu; onTreatClick maps its index 1 to the camera and 2 to
            // the gallery.
            mWindow = BasePopupWindow.getWindow(EditStudentDetailActivity.this, PHOTO, R.array.pop_content_taskphoto, R.array.pop_drawable_taskphoto,
                    R.array.pop_trate_drawable1, null);
            mWindow.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            break;
        }
    }

    /**
     * 调接口删除学员
     * 
     * @param teamId
     * @param memberId
     */
    private void deleteMember(int teamId, int memberId) {
        initParam();
        // The coach id and session come from mApp; the reply is matched by its request code 10026
        // in onSuccess.
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("teamId", teamId);
        mParams.put("memberId", memberId);
        sendRequest(10026, mParams, false);
    }

    /**
     * Sends the edited name and phone as request 10027; the reply in onSuccess builds the result
     * for the caller.
     */
    private void updateMember(int teamId, int memberId, String name, String phoneNumber) {
        initParam();
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("teamId", teamId);
        mParams.put("memberId", memberId);
        mParams.put("memberName", name);
        mParams.put("phoneNumber", phoneNumber);
        sendRequest(10027, mParams, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back finishes with the exit animation and sets no result, then still passes the key
            // on to the superclass.
            finish();
            RopUtils.showOutAnim(this);
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        // Replies for which isFail is true are ignored; the rest are told apart by the request
        // code each was sent with.
        if (!isFail(obj)) {
            if (10026 == reqType) { // 删除成功
                SimpleResp entity = (SimpleResp) obj;
                // A flag of 0 means success; status -1 tells the caller the member was removed.
                if (entity.flag == 0) {
                    showToast("删除成功");
                    Intent data = new Intent();
                    data.putExtra("status", -1);
                    // 有修改就返回ok
                    setResult(RESULT_OK, data);
                    finish();
                    RopUtils.showOutAnim(this);
                } else {
                    showToast("删除失败");
                }
            } else if (10027 == reqType) {
                SimpleResp entity = (SimpleResp) obj;
                if (entity.flag == 0) {
                    showToast("更新成功");
                    // Keeps the held entity in line with what the server saved.
                    mEntity.memberName = mNameEt.getText().toString();
                    mEntity.phoneNumber = mPhoneEt.getText().toString();
                    Intent data = new Intent();
                    data.putExtra("status", 0);
                    // The photo extra is the local path of the new avatar, or empty when none was
                    // chosen, so the caller can tell whether to refresh the picture.
                    if (mPicPath == null)
                        mPicPath = "";
                    // 将更改过后的头像传出去更新列表
                    data.putExtra("photo", mPicPath);
                    data.putExtra("memberName", mNameEt.getText().toString());
                    data.putExtra("phoneNumber", mPhoneEt.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                    RopUtils.showOutAnim(this);
                } else {
                    showToast("删除失败");
                }
            } else if (10106 == reqType) {// 上传到自己服务器成功
                // The reply carries the Qiniu object key and upload token used below.
                final UploadAvatarResp entity = (UploadAvatarResp) obj;
                // getimage scales and recompresses the local photo; a null result means the file
                // could not be decoded, and nothing is uploaded.
                Bitmap bitmap = getimage(mPicPath);
                if (bitmap == null) {
                	showToast("上传失败");
                	return;
                }
                ILog.d("width11-->" + bitmap.getWidth());
				// 拿到bitmap之后要保存这个bitmap
                final String savePath = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".jpg";
                RopUtils.saveBitmap(savePath, bitmap, Bitmap.CompressFormat.JPEG);
                ILog.d("savePath111-->" + savePath);
				// 上传照片给七牛
				if (!mDialog.isShowing())
					mDialog.show();
                UploadManager uploadManager = new UploadManager();
                // The put reports back through complete; success is taken to be a response whose
                // key equals the key the server handed out, and only then does updata send the
                // 10027 update.
                uploadManager.put(savePath, entity.key, entity.uptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info != null && response != null) {
                            ILog.d("info-->" + info.toString() + ",response-->" + response.toString());
                            try {
                                if (response.getString("key").equals(entity.key)) { // 上传成功
                                    showToast("上传成功");
                                    mDialog.cancel();
                                    RopUtils.DeleteFile(new File(savePath));
                                    updata();
                                } else {
                                    mDialog.cancel();
                                    RopUtils.DeleteFile(new File(savePath));
                                    // A mismatched key shows the response's msg field as the
                                    // toast.
                                    showToast("" + response.get("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("上传失败");
                                mDialog.cancel();
                                RopUtils.DeleteFile(new File(savePath));
                            }
                        } else {// 上传失败，就要删除了该照片
                            showToast("上传失败");
                            mDialog.cancel();
                            RopUtils.DeleteFile(new File(savePath));
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Offline it skips the server and returns status 0 with the name and phone directly, without a
     * photo extra; online it sends request 10027 and the result is built in onSuccess.
     */
    private void updata() {
        if (!RopUtils.isNetEnabled(getApplicationContext())) {// 断网
            mEntity.memberName = mNameEt.getText().toString();
            mEntity.phoneNumber = mPhoneEt.getText().toString();
            Intent data = new Intent();
            data.putExtra("status", 0);
            data.putExtra("memberName", mNameEt.getText().toString());
            data.putExtra("phoneNumber", mPhoneEt.getText().toString());
            setResult(RESULT_OK, data);
            finish();
            RopUtils.showOutAnim(this);
        } else {
            updateMember(mTeamId, mMemberId, mNameEt.getText().toString(), mPhoneEt.getText().toString());
        }
    }

	/**
	 * 将截取到的相册图片压缩并保存
	 * 
	 * @param srcPath
	 * @return
	 */
	private Bitmap getimage(String srcPath) {
		// Two-pass decode: the first pass reads only the bounds into outWidth and outHeight
		// without allocating pixels, the second decodes with inSampleSize.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
		
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;//这里设置高度为800f
		float ww = 480f;//这里设置宽度为480f
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		// Only the longer side is compared against the 480 by 800 box; e.g. a 3264 by 2448 photo
		// is wider than 480, so be = (int)(3264 / 480) = 6. A square image matches neither branch
		// and keeps be = 1.
		if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		//期望输出的图片按照指定的缩放比进行推算，缩放后的Bitmap的大小为（原始图像长/inSampleSize）x（原始图像宽/inSampleSize）
		//高度的像素点和宽度的像素点都被压缩为原始的1/inSampleSize。例如，原始尺寸为2048x1536，inSampleSize=4，输出图像的长宽为512x384。
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null)
			return null;
		return compressImage(bitmap);		//压缩好比例大小后再进行质量压缩
	}
	
	/**
	 * 压缩大小后，再对质量进行微调
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		// Lowers JPEG quality in steps of 10 from 100 until the encoded size is small enough, then
		// rebuilds a bitmap from the final bytes, so the result carries the JPEG loss at the same
		// dimensions.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division makes the loop run while the encoding is at least 201 * 1024 = 205824
		// bytes; e.g. 230 KB at quality 90 and 180 KB at 80 stop the loop at 80.
		while (baos.toByteArray().length / 1024 > 200) {	//循环判断如果压缩后图片是否大于200kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			options -= 10;//每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}

    /**
     * 上传 图片的类型， 成功返回的图片路径可确定
     * 
     * @param imgType
     */
    private void uploadAvatar(String imgType) {
        // Requests upload credentials as 10106, sending the file extension; the reply handler in
        // onSuccess then performs the actual upload.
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
     * 回调结果
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ILog.d("onActivityResult...");
        // -1 is the value of RESULT_OK; any other result goes straight to the superclass.
        if (resultCode == -1) {
            switch (requestCode) {
            // A result for request code 10 closes this screen.
            case 10:
                finish();
                break;
            case PHOTO_PICKED_WITH_DATA:
                Uri photoUri = null;
                Bitmap photo = null;
                // 获得相册图片的路径
                photoUri = data.getData();
                if (mWindow != null) {
                    mWindow.dismiss();
                }
                if (photoUri != null) {// 相册
                    // Resolves the content URI to a file path through the MediaStore DATA column;
                    // when no cursor comes back the URI's own path is used.
                    String[] pojo = { MediaStore.Images.Media.DATA };
                    Uri uri = data.getData();
                    CursorLoader cursorLoader = new CursorLoader(this, uri, pojo, null, null, null);
                    Cursor cursor = cursorLoader.loadInBackground();
                    if (cursor == null) {
                        mPicPath = photoUri.getPath();
                    } else {
                        cursor.moveToFirst();
                        mPicPath = cursor.getString(cursor.getColumnIndex(pojo[0]));
                    }
                    if (mPicPath == null) {
                        showToast("上传失败");
                        break;
                    }
                    // The extension is the text after the last dot, e.g. "jpg" for
                    // ".../IMG_1.jpg"; a path without a dot yields the whole path.
                    imgType = mPicPath.substring(mPicPath.lastIndexOf(".") + 1);
                } else {// 相机
                    // 取出小图数据
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        // The bitmap from the extras is written over mCurrentPhotoFile, so the
                        // upload later reads it from that path with extension jpg.
                        photo = extra.get("data") != null ? (Bitmap) extra.get("data") : null;
                        if (photo == null) {
                            break;
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    }
					// 保存photo
					RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), photo, Bitmap.CompressFormat.JPEG);
					mPicPath = mCurrentPhotoFile.getAbsolutePath();
                    imgType = "jpg";
                }
                // 显示到头像上
                user_iv.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, mPicPath,
                        RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
                break;
            case CAMERA_WITH_DATA:// 照相机
                // After the camera has written mCurrentPhotoFile, the crop screen is opened on it,
                // and its result comes back as PHOTO_PICKED_WITH_DATA.
                doCropPhoto(mCurrentPhotoFile);
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void doCropPhoto(File f) {
        try {
            // Failures building or starting the crop intent are only logged, and the avatar stays
            // unchanged.
            Intent intent = RopUtils.getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void hideKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    Handler mHandler = new Handler();
    private void showKeyboardByMenu() {
        // Focus and the soft keyboard are requested 300 ms later through mHandler rather than
        // directly during initView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNameEt.requestFocus();
                mNameEt.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    protected void doPickPhotoFromGallery() {
        try {
            // 选择图片
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void doTakePhoto() {
        try {
            // A fresh file name is made for each shot; the intent from getTakePickIntent targets
            // that file, and CAMERA_WITH_DATA routes its result to the crop step.
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, RopUtils.getPhotoFileName());// 给新照的照片文件命名
            Intent intent = RopUtils.getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is reported; losing it sends nothing.
            if (hasFocus) {
                if (mNameEt == v) {
                    onEvent(StatisticKey.EVENT_STUDENTDETAIL_NAMEINPUT_FOCUS);
                } else if (mPhoneEt == v) {
                    onEvent(StatisticKey.EVENT_STUDENTDETAIL_PHONEINPUT_FOCUS);
                }
            }
        }
    }

    @Override
    public void onTreatClick(int popId, int index) {
        // Handles choices from both popups, keyed by the id each was created with.
        switch (popId) {
        case DELETE_STUDENT:
            switch (index) {
            // Index 12 confirms removal: offline the caller gets status -1 at once without a
            // server call, online deleteMember sends 10026, and in both cases the popup is
            // dismissed below.
            case 12:
                if (!RopUtils.isNetEnabled(getApplicationContext())) {
                    Intent data = new Intent();
                    data.putExtra("status", -1);
                    // 有修改就返回ok
                    setResult(RESULT_OK, data);
                    finish();
                    RopUtils.showOutAnim(this);
                } else {
                    deleteMember(mTeamId, mMemberId);
                }
                break;
            case 11:
                mWindow.miss();
                // 取消时不再调用 dismiss
                return;
            }
            mWindow.dismiss();
            break;
        case PHOTO: // 选择本地图标
            switch (index) {
            case 1:// 相机
                // The camera is only launched when external storage is mounted, since PHOTO_DIR
                // lives there.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    doTakePhoto();
                } else {
                    showToast("sd卡不可用..");
                }
                break;
            case 2: // 从相册选取
                doPickPhotoFromGallery();
                break;
            case 11:// 取消
                mWindow.miss();
                break;
            }

            break;
        }
    }
}
