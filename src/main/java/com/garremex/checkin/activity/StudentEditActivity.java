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
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.ImageLoader;
import com.pridatra.util.Logger;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.CommonConfig;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.common.DataManager;
import com.garremex.checkin.common.StorageUtils;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.view.BankTagPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;
import com.garremex.db.MemberEntity;
import com.garremex.db.TeamTable;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class StudentEditActivity extends XBaseActivity implements DialogCallback {

	private Handler handler = new Handler();
	ImageView avatarView;

	private EditText nameEdit;
	private EditText phoneEdit;
	TextView genderText;
	TextView birthText;

	private File photoFile;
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
	private int lessonType;
	int gender = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		initData();
	}

	private void initData() {
		team = (TeamTable) getIntent().getSerializableExtra("table_team");
		member = (MemberEntity) getIntent().getSerializableExtra("table_member");
		Logger.debug("birth-->" + member.getBirth() + ",lessonType-->" + member.getLessonType() + ",starttime-->" + member.getStartTime() + ",endtime-->" + member.getEndTime());
		registerClick(R.id.head_item_right);
		registerClick(R.id.right_btn);
		registerClick(R.id.layout_avatar);
		registerClick(R.id.add_bank_head_item_right);
		registerClick(R.id.bank_btn_back);
		registerClick(R.id.layout_lesson_type);

		loadingLayout = findViewById(R.id.loading_layout);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		avatarView = (ImageView) findViewById(R.id.member_portrait);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		phoneEdit = (EditText) findViewById(R.id.edt_phone_num);
		genderText = (TextView) findViewById(R.id.student_gender);
		birthText = (TextView) findViewById(R.id.student_birth);

		ImageLoader.displayImage(avatarView, member.getAvatar(), R.drawable.default_head);
		nameEdit.setText(member.getName());
		phoneEdit.setText(member.getPhone());
		birthText.setText(member.getBirth());
		lessonType = member.getLessonType();
		gender = member.getGender();
		genderText.setText(getGenderLabel(member.getGender()));
	}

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
	public void onClick(int id) {
		super.onClick(id);
		switch (id) {
		case R.id.right_btn:
			Logger.debug("btn_back:lessonType-->" + lessonType + ",gender-->" + gender);
			if (validateInput()) { // 保存数据到本地 走同步

				member.setLessonType(lessonType);
				member.setBirth(birthText.getText().toString());
				member.setGender(gender);
				member.setName(nameEdit.getText().toString());
				member.setPhone(phoneEdit.getText().toString().trim());
				defaultValues.updateMember(member);
				saveMember();

				Intent intent = new Intent();
				intent.putExtra("table_member", member);
				setResult(RESULT_OK, intent);
				hideKeyboard(nameEdit);
				finish();
				CommonUtils.playExitAnimation(this);
			}
			break;
		case R.id.head_item_right:
			hideKeyboard(nameEdit);
			finish();
			CommonUtils.playExitAnimation(this);
			break;

		case R.id.layout_avatar:
			if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
				showToast("网络不可用");
			} else {
				 showPhotoDialog();
			}

			break;

		case R.id.add_bank_head_item_right:// 性别
			int checkID = genderText.getText().toString().equals("男") ? 1 : 0;
			genderPickDialog = new BankTagPickDialog(this, CommonConfig.GENDERS, checkID, new GenderPickListener(this));
			genderPickDialog.showDialog();
			break;
		case R.id.layout_lesson_type:// 选择课程类型
			if(lessonType == 1 || lessonType == 2 || lessonType == 3) {

				timePickDialog = new YMDTimePickDialog(this, lessonTypeText.getText().toString(), 3, 7, new BirthDatePickListener(this));
				timePickDialog.showDialog();
			}
			break;

		case R.id.bank_btn_back:// 选择出生日期
			timePickDialog = new YMDTimePickDialog(this, birthText.getText().toString(), 70, 70, new AgePickListener(this));
			timePickDialog.showDialog();
			break;
		}
	}

	private void showPhotoDialog() {
		photoDialog = new BaseDialog(this, 101, R.style.transparent_dialog, 0, this, true);
		photoDialog.show();
	}

	private void saveMember() {// 保存学员
		if (CommonUtils.isNetworkAvailable(this)) {
			DataManager.syncTeam(new UploadRequestListener(this), team);
			defaultValues.markUpdated();
		}
	}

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
			if (10106 == what) {
				UploadAvatarResp resp = (UploadAvatarResp) result;
				Bitmap bm = CommonUtils.decodeBitmap(imagePath);
				Logger.debug("width11-->" + bm.getWidth());
				String savePath = StorageUtils.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg";
				CommonUtils.saveBitmap(savePath, bm, Bitmap.CompressFormat.JPEG);
				Logger.debug("savePath111-->" + savePath);
				if (loadingLayout.getVisibility() == View.GONE) {
					loadingLayout.setVisibility(View.VISIBLE);
					Animation loadingAnimation = AnimationUtils.loadAnimation(StudentEditActivity.this, R.anim.loading_anim);
					loadingImage.startAnimation(loadingAnimation);
				}
				UploadManager um = new UploadManager();
				um.put(savePath, resp.key, resp.uptoken, new UploadResultListener(this, savePath, resp), null);
			}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3021: {
				Uri originalUri = data.getData();
				if (originalUri != null) {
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
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
				CommonUtils.saveBitmap(photoFile.getAbsolutePath(), mBitmap, Bitmap.CompressFormat.JPEG);
				imagePath = photoFile.getAbsolutePath();
				uploadAvatar("jpg");
				break;
			}
			case 3023:
				if (data != null) {
					Uri uri = data.getData();
					String path = StorageUtils.getImageDir() + File.separator + CommonUtils.createPhotoName();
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
					}
					Logger.debug("CAMERA_WITH_DATA..." + path);
					photoFile = new File(path);
				}
				CommonUtils.cropPhoto(this, photoFile);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDialogClick(int dialogId, int buttonId) {
		switch (dialogId) {
		case 101:
			switch (buttonId) {
			case R.id.dialog_album:// 去相册选择
				CommonUtils.pickPhoto(this);
				photoDialog.dismiss();
				break;
			case R.id.dialog_camera:// 拍照进下一步
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					photoFile = CommonUtils.takePhoto(this);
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

	private void uploadAvatar(String extName) {
		resetParams();
		params.put("coachId", userInfo.getCoachId());
		params.put("sessionId", userInfo.getSessionId());
		params.put("memberId", member.getMemberId().longValue());
		params.put("teamId", member.getTeamId().longValue());
		params.put("fileExtName", extName);
		params.put("v", "1.4.0");
		sendRequest(10106, params, false);
	}

}
