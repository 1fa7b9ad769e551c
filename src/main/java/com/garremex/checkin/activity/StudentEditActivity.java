/*
 * Lets the user edit one member passed in through the intent: name, phone, birth date, gender,
 * lesson end date and avatar are shown, and saving writes them to the local store and, when
 * online, syncs the team. The pickers are static listener classes that hold a reference back to
 * the activity and write into its fields. Changing the avatar is a chain of steps. A photo dialog
 * launches the camera (request 3023) or the gallery (3021), and a camera result is passed on to a
 * crop intent that returns under 3021. That result asks the server for an upload key and token
 * (request 10106), and onSuccess then uploads a JPEG copy through the Qiniu UploadManager behind a
 * loading layer.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.CommonConfig;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.DataManager;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.view.BankTagPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;
import com.garremex.db.MemberEntity;
import com.garremex.db.TeamTable;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;
import com.garremex.view.wheel.widget.DialogCallbackAction;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

public class StudentEditActivity extends XBaseActivity implements DialogCallback {

	private Handler handler = new Handler();
	ImageView avatarView;

	private EditText nameEdit;
	private EditText phoneEdit;
	TextView genderText;
	TextView birthText;

	/**
	 * Target file for the camera shot. It is set when the camera is launched, replaced by a
	 * compressed copy in the 3023 branch, and read when a bitmap comes back under 3021.
	 */
	private File photoFile;
	/**
	 * Path of the image chosen for upload. It is set in onActivityResult and decoded again in
	 * onSuccess once the server has returned the upload token.
	 */
	String imagePath;
	TextView lessonTypeText;
	TextView endTimeText;

	private BaseDialog photoDialog;
	private BankTagPickDialog genderPickDialog;
	private YMDTimePickDialog timePickDialog;
	private TeamTable team;
	MemberEntity member;
	private View loadingLayout;
	ImageView loadingImage;
	/**
	 * Copied from the member. Only the values 1, 2 and 3 let the lesson end date picker open.
	 */
	private int lessonType;
	/**
	 * 1 stands for the label "男" and 0 for any other label. GenderPickListener writes it, and
	 * saving copies it onto the member.
	 */
	int gender = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		initData();
	}

	private void initData() {
		// Both extras are required: member is dereferenced right away, and team is passed to
		// syncTeam when saving.
		team = (TeamTable) getIntent().getSerializableExtra("table_team");
		member = (MemberEntity) getIntent().getSerializableExtra("table_member");
		ILog.d("birth-->" + member.getBirth() + ",lessonType-->" + member.getLessonType() + ",starttime-->" + member.getLessonStartTime() + ",endtime-->" + member.getLessonEndTime());
		// Each id registered here has a case in treatClickEvent's switch.
		setOnClickListener(R.id.head_item_right);
		setOnClickListener(R.id.right_btn);
		setOnClickListener(R.id.layout_avatar);
		setOnClickListener(R.id.add_bank_head_item_right);
		setOnClickListener(R.id.bank_btn_back);
		setOnClickListener(R.id.layout_lesson_type);

		loadingLayout = findViewById(R.id.loading_layout);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		avatarView = (ImageView) findViewById(R.id.member_portrait);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		phoneEdit = (EditText) findViewById(R.id.edt_phone_num);
		genderText = (TextView) findViewById(R.id.student_gender);
		birthText = (TextView) findViewById(R.id.student_birth);
		// This view is not filled from the member here. It gets text only when a date is picked,
		// and that text seeds the date dialog.
		lessonTypeText = (TextView) findViewById(R.id.layout_lesson_type);

		BaseImageLoader.setUrlDrawable(avatarView, member.getAvatarUrl(), R.drawable.default_head);
		nameEdit.setText(member.getMemberName());
		phoneEdit.setText(member.getPhoneNum());
		birthText.setText(member.getBirth());
		lessonType = member.getLessonType();
		gender = member.getGender();
		// A gender other than 0 or 1 shows an empty label, and the gender dialog then preselects
		// index 0.
		genderText.setText(getGenderLabel(member.getGender()));
	}

	/**
	 * The null check comes first so that the Integer is not unboxed when null. 1 gives "男", 0
	 * gives "女", and anything else gives an empty string.
	 */
	private String getGenderLabel(Integer gender) {
		String genderLabel = "";
		if (gender == null) {
		} else if (gender == 1) {
			genderLabel = "男";
		} else if (gender == 0) {
			genderLabel = "女";
		}
		return genderLabel;
	}

	/**
	 * The name must be non-blank after trimming. The phone, after trimming, must be exactly 11
	 * characters and start with '1'. For example, " 13800000000 " passes, while "23800000000" or a
	 * 10-digit number fails. Only the first failed check shows a toast, so a blank name hides a
	 * bad phone.
	 */
	private boolean validateInput() {

		if (nameEdit.getText().toString().trim().length() == 0) {
			showToast("姓名不能为空");
		} else if (phoneEdit.getText().toString().trim().length() == 11
				&& ("" + phoneEdit.getText().toString().trim().charAt(0)).equals("1")) {
			return true;
		} else {
			showToast("手机号格式错误");
		}
		return false;
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.right_btn:
			ILog.d("btn_back:lessonType-->" + lessonType + ",gender-->" + gender);
			if (validateInput()) { // 保存数据到本地 走同步

				// The member is filled before updateMember so the local store receives the edited
				// values. The phone is trimmed, but the name is stored exactly as typed.
				member.setLessonType(lessonType);
				member.setBirth(birthText.getText().toString());
				member.setGender(gender);
				member.setMemberName(nameEdit.getText().toString());
				member.setPhoneNum(phoneEdit.getText().toString().trim());
				DataManager.getInstance(this).updateMember(member);
				// The local update above always happens. saveMember only adds the network sync
				// when a connection is available.
				saveMember();

				// The caller receives the edited member back under the same extra key it was sent
				// with.
				Intent intent = new Intent();
				intent.putExtra("table_member", member);
				setResult(RESULT_OK, intent);
				hideKeyboard(nameEdit);
				finish();
				RopUtils.showOutAnim(this);
			}
			break;
		case R.id.head_item_right:
			hideKeyboard(nameEdit);
			finish();
			RopUtils.showOutAnim(this);
			break;

		case R.id.layout_avatar:
			// A new avatar is never picked offline, because the upload needs a token from the
			// server.
			if (!RopUtils.isNetEnabled(getApplicationContext())) {
				showToast("网络不可用");
			} else {
				 showPhotoDialog();
			}

			break;

		case R.id.add_bank_head_item_right:// 性别
			// The current label chooses which item is preselected: "男" gives 1, and any other
			// text, including an empty one, gives 0.
			int checkID = genderText.getText().toString().equals("男") ? 1 : 0;
			// GenderPickListener reads the chosen label's text back, so the stored gender follows
			// the label text rather than the index.
			genderPickDialog = new BankTagPickDialog(this, CommonConfig.GENDERS, checkID, new GenderPickListener(this));
			genderPickDialog.goShow();
			break;
		case R.id.layout_lesson_type:// 选择课程类型
			// For any other lesson type the tap is ignored.
			if(lessonType == 1 || lessonType == 2 || lessonType == 3) {

				// The picked date goes to BirthDatePickListener, which stores it straight onto the
				// member as the lesson end time and shows it in lessonTypeText.
				timePickDialog = new YMDTimePickDialog(this, lessonTypeText.getText().toString(), 3, 7, new BirthDatePickListener(this));
				timePickDialog.showDialog();
			}
			break;

		case R.id.bank_btn_back:// 选择出生日期
			// The birth date picker only changes birthText. The member gets the new date when it
			// is saved.
			timePickDialog = new YMDTimePickDialog(this, birthText.getText().toString(), 70, 70, new AgePickListener(this));
			timePickDialog.showDialog();
			break;
		}
	}

	private void showPhotoDialog() {
		// Id 101 matches the outer case in onDialogClick. Passing this as the callback routes the
		// choice through onCallback.
		photoDialog = new BaseDialog(this, 101, R.array.pop_content_taskphoto, 0, this, true);
		photoDialog.show();
	}

	/**
	 * Does nothing offline. When online it starts the team sync, whose outcome
	 * UploadRequestListener only logs, and then calls markUpdated on the DataManager.
	 */
	private void saveMember() {// 保存学员
		if (RopUtils.isNetEnabled(this)) {
			DataManager.syncTeam(new UploadRequestListener(this), team);
			DataManager.getInstance(this).markUpdated();
		}
	}

	/**
	 * Acts only while the layer is visible. The layer is set to GONE first, then the popshow
	 * animation plays on it, and the listener sets GONE once more when the animation ends.
	 */
	final void hideLoading() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(StudentEditActivity.this, R.anim.popshow_anim);
			loadingLayout.startAnimation(animation);
			animation.setAnimationListener(new HideAvatarAnimationListener(this));
		}
	}

	@Override
	public void onSuccess(Object result, int what) {
		super.onSuccess(result, what);
			// 10106 is the request code sent by uploadAvatar. Replies to other codes are left to
			// the base class.
			if (10106 == what) {
				UploadAvatarResp resp = (UploadAvatarResp) result;
				// Decodes the chosen image again and saves it under a name built from the current
				// time, so each upload uses a new cache file.
				Bitmap bm = BitmapUtils.decodeFile(imagePath);
				ILog.d("width11-->" + bm.getWidth());
				String savePath = DataMgr.getCahePath() + File.separator + System.currentTimeMillis() + ".jpg";
				RopUtils.saveBitmap(savePath, bm, Bitmap.CompressFormat.JPEG);
				ILog.d("savePath111-->" + savePath);
				// The loading layer and its animation start only when the layer is hidden, so a
				// second reply does not restart them.
				if (loadingLayout.getVisibility() == View.GONE) {
					loadingLayout.setVisibility(View.VISIBLE);
					Animation loadingAnimation = AnimationUtils.loadAnimation(StudentEditActivity.this, R.anim.loading_anim);
					loadingImage.startAnimation(loadingAnimation);
				}
				UploadManager um = new UploadManager();
				// The upload uses the key and token from the server reply. UploadResultListener
				// keeps savePath to show the new avatar and resp to check the returned key.
				um.put(savePath, resp.key, resp.uptoken, new UploadResultListener(this, savePath, resp), null);
			}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every branch and go straight to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 3021 carries both a gallery pick and the output of the crop started from the 3023
			// branch.
			case 3021: {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					// The MediaStore DATA column turns a content uri into a file path. If the
					// query gives no cursor, the uri's own path is used instead.
					String[] proj = { MediaStore.Images.Media.DATA };
					CursorLoader loader = new CursorLoader(this, originalUri, proj, null, null, null);
					Cursor cursor = loader.loadInBackground();
					if (cursor == null) {
						imagePath = originalUri.getPath();
					} else {
						cursor.moveToFirst();
						int column_index = cursor.getColumnIndex(proj[0]);
						imagePath = cursor.getString(column_index);
					}
					// If no path can be found, a failure toast is shown and nothing is uploaded.
					if (imagePath == null) {
						showToast("上传失败");
						break;
					}
					// The extension is the text after the last dot. For example, "/x/y/pic.png"
					// gives "png". A path with no dot gives -1 + 1 = 0, so the whole path is used.
					int indexPoint = imagePath.lastIndexOf(".");
					String extName = imagePath.substring(indexPoint + 1);
					uploadAvatar(extName);
					break;
				}
				// without a uri the picture comes back as a bitmap in the extras
				Bundle extras = data.getExtras();
				Bitmap mBitmap = null;
				if (extras != null) {
					mBitmap = (Bitmap) extras.get("data");
					if (mBitmap == null) {
						break;
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
				// The bitmap is written to photoFile, which was set when the camera was launched
				// or in the 3023 branch. It is then uploaded as a "jpg".
				RopUtils.saveBitmap(photoFile.getAbsolutePath(), mBitmap, Bitmap.CompressFormat.JPEG);
				imagePath = photoFile.getAbsolutePath();
				uploadAvatar("jpg");
				break;
			}
			// Camera result. If a uri comes back, the photo is resolved, decoded and saved at
			// quality 100 as a new cache JPEG, and photoFile is pointed at that copy. In both
			// cases the crop screen is then opened on photoFile.
			case 3023:
				if (data != null) {
					Uri uri = data.getData();
					String path = DataMgr.getCahePath() + File.separator + RopUtils.getPhotoFileName();
					if (uri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
						Cursor cursor = loader.loadInBackground();
						if (cursor == null) {
							imagePath = uri.getPath();
						} else {
							cursor.moveToFirst();
							int column_index = cursor.getColumnIndex(proj[0]);
							imagePath = cursor.getString(column_index);
						}
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
						BitmapUtils.compressToFile(bitmap, path, 100, Bitmap.CompressFormat.JPEG);
						photoFile = new File(path);
					}
					ILog.d("CAMERA_WITH_DATA..." + path);
				}
				// Runs even when data is null, and then uses the photoFile chosen when the camera
				// was launched. The cropped image comes back under 3021.
				startActivityForResult(RopUtils.getCropImageIntent(Uri.fromFile(photoFile)), 3021);
				break;

			default:
				break;
			}
		}
		// super receives every result, whatever its code or outcome.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 选照片对话框：第一项拍照，第二项从相册选 */
	@Override
	public void onCallback(DialogCallbackAction action, int index) {
		// A cancel action closes the dialog. For any other action, index 0 chooses the camera and
		// any other index chooses the album.
		if (action == DialogCallbackAction.DialogCallbackActionCancle) {
			onDialogClick(101, R.id.dialog_cancel);
		} else {
			onDialogClick(101, index == 0 ? R.id.dialog_camera : R.id.dialog_album);
		}
	}

	/**
	 * Only dialog id 101, the photo dialog, is handled. Other ids do nothing.
	 */
	public void onDialogClick(int dialogId, int buttonId) {
		switch (dialogId) {
		case 101:
			switch (buttonId) {
			case R.id.dialog_album:// 去相册选择
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3021);
				photoDialog.dismiss();
				break;
			case R.id.dialog_camera:// 拍照进下一步
				// The camera is launched only when external storage is mounted. The dialog is
				// dismissed in both cases.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					photoFile = new File(DataMgr.getCahePath(), RopUtils.getPhotoFileName());
					startActivityForResult(RopUtils.getTakePickIntent(photoFile), 3023);
				} else {
					showToast("sd卡不可用..");
				}
				photoDialog.dismiss();
				break;
			case R.id.dialog_cancel:// 取消
				photoDialog.dismiss();
				break;
			}
			break;
		}
	}

	/**
	 * Asks the server for upload credentials under request 10106, and onSuccess uses the key and
	 * uptoken from the reply. The member's server member and team ids must be non-null, because
	 * longValue is called on them.
	 */
	private void uploadAvatar(String extName) {
		initParam();
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("memberId", member.getSvrMid().longValue());
		mParams.put("teamId", member.getSvrTid().longValue());
		mParams.put("fileExtName", extName);
		mParams.put("v", "1.4.0");
		sendRequest(10106, mParams, false);
	}

	/** 选好性别 */
	static class GenderPickListener implements BankTagPickDialog.DetailTagPickedListener {
		private final StudentEditActivity activity;

		GenderPickListener(StudentEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void timePicked(int timeId) {
			// timeId indexes CommonConfig.GENDERS. The label "男" sets gender 1, and any other
			// label sets 0.
			String label = CommonConfig.GENDERS[timeId];
			activity.gender = label.equals("男") ? 1 : 0;
			activity.genderText.setText(label);
		}
	}

	/** 选好课程截止日期 */
	static class BirthDatePickListener implements YMDTimePickDialog.DateSelectListener {
		private final StudentEditActivity activity;

		BirthDatePickListener(StudentEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSelected(Date date) {
			// Unlike the birth date, the lesson end time is written to the member immediately,
			// before any save.
			String text = DateUtil.formatDate(date, DateUtil.DateFormat.YYMMDD);
			activity.member.setLessonEndTime(text);
			activity.lessonTypeText.setText(text);
		}
	}

	/** 选好出生日期 */
	static class AgePickListener implements YMDTimePickDialog.DateSelectListener {
		private final StudentEditActivity activity;

		AgePickListener(StudentEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSelected(Date date) {
			// This only changes the display. The tap on save copies the text into the member.
			activity.birthText.setText(DateUtil.formatDate(date, DateUtil.DateFormat.YYMMDD));
		}
	}

	/** 加载层收起动画结束 */
	static class HideAvatarAnimationListener implements AnimationListener {
		private final StudentEditActivity activity;

		HideAvatarAnimationListener(StudentEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Keeps the layer GONE after the hide animation has played on it.
			activity.loadingLayout.setVisibility(View.GONE);
		}
	}

	/** 学员改动同步结束 */
	static class UploadRequestListener implements DataManager.SyncListener {
		private final StudentEditActivity activity;

		UploadRequestListener(StudentEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSyncFinished(boolean success) {
			// The sync result is only logged, and the user gets no feedback.
			ILog.d("sync member-->" + success);
		}
	}

	/** 头像上传七牛结束：成功则显示新头像 */
	static class UploadResultListener implements UpCompletionHandler {
		private final StudentEditActivity activity;
		private final String savePath;
		private final UploadAvatarResp resp;

		UploadResultListener(StudentEditActivity activity, String savePath, UploadAvatarResp resp) {
			this.activity = activity;
			this.savePath = savePath;
			this.resp = resp;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// The loading layer is hidden whatever the outcome.
			activity.hideLoading();
			// Success needs an OK response and a returned key equal to the key the server issued.
			// The saved local copy is then shown, decoded to fit 100 dp on each side.
			if (info != null && info.isOK() && resp.key.equals(key)) {
				activity.showToast("上传成功");
				activity.avatarView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(activity, true, savePath,
						RopUtils.convertDipOrPx(activity, 100), RopUtils.convertDipOrPx(activity, 100)));
			} else {
				activity.showToast("上传失败");
			}
		}
	}
}
