/*
 * Screen where the signed-in coach edits their name, sport and avatar. On creation it requests the
 * current details (request type 10051) and fills both fields. Text watchers enable the finish
 * button only when the fields differ from the loaded values or a picture has been chosen. A popup
 * offers camera or gallery: a camera shot is sent to crop, and the picked or cropped image path is
 * kept in mPicPath. Finish sends the text (10052) and, when a picture exists, asks for an upload
 * token (10008); that response triggers scaling, compression and a Qiniu upload, and the result
 * code tells the caller whether anything changed.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.view.BasePopupWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoEditActivity extends XBaseActivity implements BasePopupWindow.PopTreatClick {
	/**
	 * Becomes true once a text save succeeds; both back paths turn it into RESULT_OK instead of
	 * RESULT_CANCELED.
	 */
	private boolean mModifyFlag;
	private RelativeLayout mAvatarLayout;
	/**
	 * Details from the last 10051 response, updated after a successful save. The text watcher
	 * compares edits against it. It is null until the first response, so edits made before then
	 * always enable finish.
	 */
	private SimpleCoachDetailResp mEntity;
	private EditText mNameEt;
	private EditText mCourseEt;
	private TextView mFinishBtn;
	private ImageView mUserIv;

	/**
	 * Local path of the chosen avatar. When it is non-null, finish also starts an upload, the
	 * finish button stays enabled, and a successful text save does not close the screen.
	 */
	private String mPicPath;
	/**
	 * Progress dialog shown during the Qiniu upload and cancelled on each completion path.
	 */
	private ProgressDialog mDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_info_edit);

		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.avatar_layout);

		mFinishBtn = (TextView) findViewById(R.id.btn_finish);
		mNameEt = (EditText) findViewById(R.id.name_et);
		mCourseEt = (EditText) findViewById(R.id.course_et);
		mUserIv = (ImageView) findViewById(R.id.user_iv);
		mAvatarLayout = (RelativeLayout) findViewById(R.id.avatar_layout);
		mAvatarLayout.setOnClickListener(click);

		mNameEt.addTextChangedListener(new MyTextWatcher(0));
		mCourseEt.addTextChangedListener(new MyTextWatcher(1));
		// Created through show() and dismissed at once so the instance already exists when
		// onSuccess shows and cancels it; it cannot be cancelled by the user.
		mDialog = ProgressDialog.show(PersonalInfoEditActivity.this,
				"正在上传...", "请稍候...", true, false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.dismiss();
		// Shows the app's cached avatar URL, with the default avatar as placeholder until it loads
		// or if it fails.
		BaseImageLoader.setUrlDrawable(mUserIv, mApp.getHeaderViewUrl(), getResources().getDrawable(R.drawable.default_avatar));
		
		getCoachDetail();
	}
	 /**
	  * Only asks the server for an upload key and token for this file extension; the 10008
	  * response in onSuccess performs the actual upload.
	  */
	 private void uploadAvatar(String imgType) {
			initParam();
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("sessionId", mApp.getSession());
			mParams.put("fileExtName", imgType);
			mParams.put("v", "5.0");
			sendRequest(10008, mParams, true);
			
		}
	/**
	 * Tapping the avatar area opens popup type 1 anchored at the bottom of the title bar; choices
	 * come back through onTreatClick.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onEvent(StatisticKey.EVENT_USERCENTER_CHANGEAVETAR_TOUCH);
			hideKeyboard(mNameEt);
			// Kept in a field because onActivityResult and onTreatClick later dismiss it.
			menuWindow = BasePopupWindow.getWindow(PersonalInfoEditActivity.this, 1,
					R.array.pop_content_taskphoto,
					R.array.pop_drawable_taskphoto,
					R.array.pop_trate_drawable1, null);
			// 设置layout在PopupWindow中显示的位置
			menuWindow.showAtLocation(
					(View) findViewById(R.id.layout_title_bar),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_first:
					// The camera path writes the shot under PHOTO_DIR on external storage, so it
					// is offered only while storage is mounted.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						showToast("sd卡不可用..");
					}
					break;
				case R.id.btn_second:
					doPickPhotoFromGallery();
					break;
				}
		}
	};

	// 请求Gallery程序
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Gallery results share the PHOTO_PICKED_WITH_DATA code with crop results, so
			// onActivityResult reads both the same way from the returned URI.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Camera folder on external storage, resolved once when the class loads.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * mkdirs ensures the folder exists before the camera writes to it. mCurrentPhotoFile is
	 * remembered because the camera result intent is not read; the crop step and the extras
	 * fallback use this file instead.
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
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = RopUtils.getCropImageIntent(Uri.fromFile(f));
			// Crop output returns as PHOTO_PICKED_WITH_DATA, so it follows the same
			// path-resolution branch as a gallery pick.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static final int TAKE_PHOTO = 1;
	private BasePopupWindow menuWindow;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITHOUT_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("onActivityResult...");
		// Cancelled or failed results go to super and leave mPicPath and the preview unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		// An OK result for request code 10 closes this screen.
		case 10:
			finish();
			break;

		case CAMERA_WITH_DATA:
			// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA: {
			boolean v = false;
				Uri mUri = data.getData();
				if (mUri != null) {
					String pathString;
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					
					CursorLoader loader = new CursorLoader(this, mUri,
							filePathColumn, null, null, null);
					// loadInBackground is called directly, so the query runs synchronously on this
					// thread.
					Cursor cursor = loader.loadInBackground();
					if (cursor == null)
						pathString = mUri.getPath();
					else {
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						pathString = cursor.getString(columnIndex);
					}
					mPicPath = pathString;
					menuWindow.dismiss();
					mUserIv.setImageBitmap(BaseImageLoader.loadBitmapFromStream(PersonalInfoEditActivity.this, true, mPicPath,RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
					v = true;
				}
				// Fallback when no URI came back: the thumbnail bitmap in the "data" extra is
				// saved over mCurrentPhotoFile. This works only after a camera shot has set that
				// file.
				if (!v && mCurrentPhotoFile != null && data.getExtras() != null && data.getExtras().get("data") != null) {
					Bundle extras = data.getExtras();
					Bitmap photo = null;
					if (extras != null) {
						photo = (Bitmap) extras.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
					RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), photo, Bitmap.CompressFormat.JPEG);
					mPicPath = mCurrentPhotoFile.getAbsolutePath();
					menuWindow.dismiss();
					mUserIv.setImageBitmap(BaseImageLoader.loadBitmapFromStream(PersonalInfoEditActivity.this, true, mPicPath,RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
				}
				// Any chosen image enables finish, even if neither text field changed.
				if (mPicPath != null) {
					mFinishBtn.setEnabled(true);
					mFinishBtn.setTextColor(0xFFFFFFFF);
				}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void treatClickEvent(int vid) {
		super.treatClickEvent(vid);
		switch (vid) {
		case R.id.btn_back:
			hideKeyboard(mNameEt);
			if (mModifyFlag) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			RopUtils.showOutAnim(this);
			break;
		// The text save and the token request are sent back to back. When a picture exists, only
		// the upload completion closes the screen.
		case R.id.btn_finish:
			saveCoachDetail();
			if (mPicPath != null) {
				// The extension is taken after the last dot, e.g. "IMG_1.jpg" gives "jpg". With no
				// dot, lastIndexOf returns -1 and the whole path is passed.
				String extflag = mPicPath.substring(mPicPath.lastIndexOf(".") + 1);
				uploadAvatar(extflag);
			}
			break;
		}

	}

	private void getCoachDetail() {
		initParam();
		mParams.put("v", "4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		sendRequest(10051, mParams, false);
	}

	private void saveCoachDetail() {
		initParam();
		ILog.d("coachId-->"+mApp.getCoachId());
		mParams.put("v", "4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		// Trims and strips newlines, so pasted multi-line text is sent as a single line.
		mParams.put("name", mNameEt.getText().toString().trim().replace("\n", ""));
		mParams.put("sportName", mCourseEt.getText().toString().trim().replace("\n", ""));
		sendRequest(10052, mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (isFail(obj)) {
			return;
		}
		if (10051 == reqType) {
			SimpleCoachDetailResp entity = (SimpleCoachDetailResp) obj;
			mEntity = entity;
			mNameEt.setText(entity.name);
			mCourseEt.setText(entity.sportName);
			mNameEt.setHint("请输入姓名");
			mCourseEt.setHint("如篮球、足球等等");
			// Puts the cursor after the loaded name so typing appends to it.
			if (entity.name != null && entity.name.length() > 0) {
				mNameEt.setSelection(entity.name.length());
			}
		} else if (10052 == reqType) {
			SimpleResp entity = (SimpleResp) obj;
			// A flag of 0 means saved. The stored entity takes the trimmed values so that the
			// watcher's comparison now matches and the button stays disabled.
			if (entity.flag == 0) {
				hideKeyboard(mNameEt);
				mModifyFlag = true;
				mEntity.name = mNameEt.getText().toString().trim();
				mEntity.sportName = mCourseEt.getText().toString().trim();
				mFinishBtn.setEnabled(false);
				mFinishBtn.setTextColor(getResources().getColor(R.color.unenabled_txt));
				if (mPicPath == null) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			} else {
				showToast(entity.msg);
			}
		} else if (10008 == reqType) {
			// Response carrying the storage key and upload token used for the Qiniu put below.
			final UploadAvatarResp entity = (UploadAvatarResp) obj;
			Bitmap bitmap = null;
			// Returns a downscaled bitmap of about 200 KB or less; null if the file cannot be
			// decoded.
			bitmap = getimage(mPicPath);
			if (bitmap == null) {
				showToast("上传失败");
				return;
			}
			ILog.d("width11-->"+bitmap.getWidth());
			// Temporary JPEG named by the current time in milliseconds in the external storage
			// root. Every completion branch deletes it.
			final String savePath = Environment.getExternalStorageDirectory() + File.separator+ System.currentTimeMillis() + ".jpg";
			RopUtils.saveBitmap(savePath, bitmap, Bitmap.CompressFormat.JPEG);
			ILog.d("savePath111-->" + savePath);
			if (!mDialog.isShowing()) {
				mDialog.show();
			}

			UploadManager uploadManager = new UploadManager();
			uploadManager.put(savePath, entity.key, entity.uptoken, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info,	JSONObject response) {
					if (info!=null &&  response!=null) {
						ILog.d("info-->" + info.toString()+",response-->" +	response.toString());
						try {
							// The upload counts as successful only when the echoed key equals the
							// requested key; otherwise the response's msg is shown.
							if (response.getString("key").equals(entity.key)) {
								showToast("上传成功");
								mDialog.cancel();
								RopUtils.DeleteFile(new File(savePath));
								mUserIv.setImageBitmap(BaseImageLoader.loadBitmapFromStream(PersonalInfoEditActivity.this, true, mPicPath,RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
								setResult(Activity.RESULT_OK);
								finish();
								
							} else {
								mDialog.cancel();
								RopUtils.DeleteFile(new File(savePath));
								showToast("" + response.get("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("上传失败");
							mDialog.cancel();
							RopUtils.DeleteFile(new File(savePath));
						}
					}else {
						showToast("上传失败");
						mDialog.cancel();
						RopUtils.DeleteFile(new File(savePath));
					}

				}
			}, null);
		}
	}
	/* 
	* 根据路径解码图片，按比例缩小后再压缩，得到符合标准的bitmap 
	*/  
	private Bitmap getimage(String srcPath) {  
		// The first decode reads only the dimensions. For example, a landscape 3264x2448 gives
		// 3264/480 = 6, and a portrait 2448x3264 gives 3264/800 = 4. A square image matches
		// neither branch and keeps a sample size of 1.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();  
		newOpts.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(srcPath,newOpts);
		
		newOpts.inJustDecodeBounds = false;  
		int w = newOpts.outWidth;  
		int h =  newOpts.outHeight;  
		float hh = 800f;  
		float ww = 480f;  
		int be = 1;  
		if (w > h && w > ww) {  
			be = (int) (newOpts.outWidth / ww);  
		} else if (w < h && h > hh) {  
			be = (int) (newOpts.outHeight / hh);  
		}  
		// Keeps the sample size at least 1 before the real decode.
		if (be <= 0)  
			be = 1;  
		newOpts.inSampleSize = be;  
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
		if (bitmap == null)
			return null;
		Bitmap file = compressImage(bitmap);
		return file; 
	}
	/**
	 * Re-encodes as JPEG and lowers quality in steps of 10 until the output is at most 200 KB. The
	 * test uses integer KB, so up to 204799 bytes passes. The result is then decoded back into a
	 * Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {  

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;  
		// Example: 650 KB at quality 100 is retried at 90, 80 and so on, stopping at the first
		// quality whose output fits.
		while ( baos.toByteArray().length / 1024>200) {  
			baos.reset();
			options -= 10;  
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}  

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);  
		return bitmap;  
	}  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mModifyFlag) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onTreatClick(int windowType, int flag) {
		switch (windowType) {
		case 1:
			switch (flag) {
			case 1://拍照
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					showToast("sd卡不可用..");
				}
				break;

			case 2://相册
				doPickPhotoFromGallery();
				break;
			case 11://取消
				menuWindow.miss();
				break;
			}
			break;
		}
	}
	/**
	 * Watches one field (index 0 for name, 1 for course) and logs a per-field statistic event on
	 * each edit.
	 */
	public class MyTextWatcher implements TextWatcher{
		private int index;
		public MyTextWatcher(int index) {
			this.index=index;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (index==0) {
				onEvent(StatisticKey.EVENT_USERCENTER_NAME_FOCUS);
			}else if (index==1) {
				onEvent(StatisticKey.EVENT_USERCENTER_TYPE_FOCUS);
			}
			// Finish is disabled only when both trimmed texts equal the loaded values and no
			// picture is chosen; any other state enables it.
			if (mEntity != null && mNameEt.getText().toString().trim().equals(mEntity.name)
					&& mCourseEt.getText().toString().trim().equals(mEntity.sportName)&&mPicPath== null) {
				mFinishBtn.setEnabled(false);
				mFinishBtn.setTextColor(getResources().getColor(R.color.unenabled_txt));
			} else {
				mFinishBtn.setEnabled(true);
				mFinishBtn.setTextColor(0xFFFFFFFF);
			}
		}

	}
}
