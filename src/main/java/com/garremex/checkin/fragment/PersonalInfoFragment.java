/*
 * Shows the signed-in coach's profile: name, sport label, avatar, a strip of organization logos
 * and two grids, one of organizations tied to the coach and one of other organizations. onResume
 * asks the host activity for the coach details and the organization list, and onSuccess routes
 * each response by its request type to the views and adapters. A grid tap stores the item index in
 * mPosition and opens a confirm popup. onTreatClick reads mPosition back to send an apply, quit or
 * cancel request, and a successful reply reloads both lists. Changing the avatar goes from the
 * photo popup through the camera (then crop) or the gallery, into onActivityResult, which sets
 * mPicPath and asks for upload credentials. The image is then shrunk, saved to a temporary file
 * and sent with the Qiniu UploadManager.
 */
package com.garremex.checkin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.net.http.PanResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.ApplyJoinOrgActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.OrgDynamicInfoActivity;
import com.garremex.checkin.activity.PersonalInfoEditActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.organization.OrganListEntity;
import com.garremex.checkin.model.organization.OrganListResp;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.CircleImageView;
import com.garremex.checkin.view.MyGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopTreatClick so that every popup opened here reports its choices back through
 * onTreatClick, with the popup id passed to getWindow.
 */
public class PersonalInfoFragment extends ZQBaseFragment implements BasePopupWindow.PopTreatClick {

	/**
	 * Set in onAttach and used for every request, for app state such as coach id and session, and
	 * as the context for dialogs and intents.
	 */
	XBaseActivity mAct;
	/**
	 * The no-arg Handler binds to the Looper of the thread that builds the fragment, so the
	 * delayed runnables below run on that thread.
	 */
	Handler handler = new Handler();
	private ImageView mUserIv;
	private TextView mNameTv, mMyOrgTv, mOtherOrgTv, mModifyBtn;
	private LinearLayout mOrgLogoLayout;
	private RelativeLayout mOrgLayout;
	private MyGridView mOrgGrid, mOtherOrgGrid;
	private GridAdapter mGridAdapter, mOtherGridAdapter;
	private ImageView mRedIv;
	/**
	 * Holds only the most recently opened popup; onSuccess, onTreatClick and onActivityResult
	 * dismiss whatever it points to.
	 */
	private BasePopupWindow menuWindow;
	private SimpleCoachDetailResp mEntity;
	/**
	 * Index into the adapter data, not the grid position: for the "my" grid it is already reduced
	 * by one to skip the leading create item.
	 */
	private int mPosition;
	private boolean mModifyFlag;
	/**
	 * @value 分别对应"与我相关机构"和"其它机构"的gridview，用来区别响应
	 */
	static final int MY_ORG_GRID = 1;
	static final int OTHER_ORG_GRID = 2;
	/**
	 * Popup ids handed to BasePopupWindow.getWindow and received again as popId in onTreatClick.
	 */
	private static final int TAKE_PHOTO = 1111, APPLY_ORG = 1112,
			QUIT_ORG = 1113, CANCEL_ORG = 1114;
	private static final int PHOTO_PICKED_WITHOUT_DATA = 3022;
	/**
	 * Both the gallery pick and the crop step return under this code, so their results share one
	 * branch in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int REQ_CODE_ORG = 1115, REQ_CODE_EDIT = 1116;
	/**
	 * Set in onActivityResult and read again when the upload credentials arrive, so it must still
	 * hold the chosen image path at that time.
	 */
	private String mPicPath;
	private ProgressDialog mDialog;
	/**
	 * Static, so the external storage path is resolved once when the class loads.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Camera output target; the camera and crop branches both read it later.
	 */
	private File mCurrentPhotoFile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be an XBaseActivity, or this cast throws ClassCastException.
		mAct = (XBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_personal_info, null);
		initView(v);
		return v;
	}

	@SuppressLint("NewApi")
	private void initView(View v) {
		setOnClickListener(v, R.id.user_iv);
		setOnClickListener(v, R.id.btn_modify);
		setOnClickListener(v, R.id.org_layout);
		mNameTv = (TextView) v.findViewById(R.id.name_tv);
		mUserIv = (ImageView) v.findViewById(R.id.user_iv);
		mOrgGrid = (MyGridView) v.findViewById(R.id.grid_org);
		mOtherOrgGrid = (MyGridView) v.findViewById(R.id.grid_org_other);
		mModifyBtn = (TextView) v.findViewById(R.id.btn_modify);
		mOrgLayout = (RelativeLayout) v.findViewById(R.id.org_layout);
		mOrgLogoLayout = (LinearLayout) v.findViewById(R.id.org_logo_layout);
		mMyOrgTv = (TextView) v.findViewById(R.id.my_org_tv);
		mOtherOrgTv = (TextView) v.findViewById(R.id.other_org_tv);
		mRedIv = (ImageView) v.findViewById(R.id.red_iv);
		// Each adapter and listener gets the same grid type flag, which decides whether a leading
		// "create" slot exists and how a tap is read.
		mGridAdapter = new GridAdapter(mAct, MY_ORG_GRID);
		mOrgGrid.setAdapter(mGridAdapter);
		mOrgGrid.setFocusable(false);
		mOrgGrid.setOnItemClickListener(new MyOnItemClickListener(MY_ORG_GRID));
		mOtherGridAdapter = new GridAdapter(mAct, OTHER_ORG_GRID);
		mOtherOrgGrid.setAdapter(mOtherGridAdapter);
		mOtherOrgGrid.setFocusable(false);
		mOtherOrgGrid.setOnItemClickListener(new MyOnItemClickListener(
				OTHER_ORG_GRID));
		mUserIv.setOnClickListener(click);
		// Creates the progress dialog and hides it at once, so the upload path can later just show
		// and cancel the same instance.
		mDialog = ProgressDialog.show(mAct, "正在上传...", "请稍候...", true, false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.dismiss();
		// Shows the avatar URL the app already holds until the coach details response brings a
		// newer one.
		BaseImageLoader.setUrlDrawable(mUserIv, mAct.mApp.getHeaderViewUrl(),
				getResources().getDrawable(R.drawable.default_avatar));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads both data sets on every resume, after a 500 ms delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCoachDetail();
				getOrganList();
			}
		}, 500);
	}

	/**
	 * The answer arrives in onTreatClick under APPLY_ORG and uses the mPosition set by the
	 * other-org grid.
	 */
	private void showApplyDialog() {
		menuWindow = BasePopupWindow.getWindow(mAct, APPLY_ORG,
				R.array.pop_trate_drawable2, "确认申请该俱乐部？");
		menuWindow.setPopTreatClick(PersonalInfoFragment.this);
		menuWindow.showAtLocation(mUserIv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showCancelDialog() {
		menuWindow = BasePopupWindow.getWindow(mAct, CANCEL_ORG,
				R.array.pop_trate_drawable2, "取消申请该俱乐部？");
		menuWindow.setPopTreatClick(PersonalInfoFragment.this);
		menuWindow.showAtLocation(mUserIv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showDelDialog() {
		menuWindow = BasePopupWindow.getWindow(mAct, QUIT_ORG,
				R.array.pop_trate_drawable2, "确认退出该俱乐部？");
		menuWindow.setPopTreatClick(PersonalInfoFragment.this);
		menuWindow.showAtLocation(mUserIv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		// Avatar tap: opens the photo popup under TAKE_PHOTO; its index 1 and 2 choices lead to
		// camera or gallery.
		case R.id.user_iv:
			onEvent(StatisticKey.EVENT_USERCENTER_CHANGEAVETAR_TOUCH);
			menuWindow = BasePopupWindow.getWindow(getActivity(), TAKE_PHOTO,
					R.array.pop_content_taskphoto,
					R.array.pop_drawable_taskphoto,
					R.array.pop_trate_drawable1, null);
			menuWindow.setPopTreatClick(PersonalInfoFragment.this);
			menuWindow.showAtLocation(mUserIv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_apply:
			Intent i = new Intent(mAct, ApplyJoinOrgActivity.class);
			// Request code 10 has no case in onActivityResult, so its result reaches the default
			// branch and triggers no reload.
			startActivityForResult(i, 10);
			RopUtils.showInAnim(mAct);
			break;
		case R.id.btn_modify:
			// The edit screen opens from this button only while it shows "补全资料", which onSuccess
			// sets when the sport name is empty.
			if (mModifyBtn.getText().toString().equals("补全资料")) {
				Intent it = new Intent(mAct, PersonalInfoEditActivity.class);
				startActivityForResult(it, REQ_CODE_EDIT);
				RopUtils.showInAnim(mAct);
			}
			break;
		case R.id.org_layout:
			Intent orgInfo = new Intent(mAct, OrgDynamicInfoActivity.class);
			startActivityForResult(orgInfo, REQ_CODE_ORG);
			RopUtils.showInAnim(mAct);
			break;
		case R.id.btn_edit:
			Intent edit = new Intent(mAct, PersonalInfoEditActivity.class);
			startActivityForResult(edit, REQ_CODE_EDIT);
			RopUtils.showInAnim(mAct);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends only the file extension; the reply (type 10008) carries the key and upload token that
	 * onSuccess passes to UploadManager.
	 */
	private void uploadAvatar(String imgType) {
		initParam();
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("fileExtName", imgType);
		mParams.put("v", "5.0");
		mAct.sendRequest(new PanResponseHandler(this, 10008), mParams, false);
	}

	/**
	 * 获取教练具体信息
	 */
	public void getCoachDetail() {
		// Its reply (type 10051) fills the name, sport label, counts, avatar, red dot, logo strip
		// and the "my" grid.
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mAct.sendRequest(new PanResponseHandler(this, 10051), mParams, false);
	}

	/**
	 * 获取机构列表
	 */
	private void getOrganList() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		// Fetches page 1 with a page size of 1000, so the whole list comes in one reply (type
		// 10100) for the other-org grid.
		mParams.put("pageNumber", "1");
		mParams.put("pageSize", "1000");
		mAct.sendRequest(new PanResponseHandler(this, 10100), mParams, false);
	}

	/**
	 * 申请加入机构
	 * 
	 * @param organizationId
	 */
	private void applyJoinOrgan(int organizationId) {
		// Each request method starts with initParam before filling mParams, since all of them
		// share that one parameter map.
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("organizationId", organizationId + "");
		mAct.sendRequest(new PanResponseHandler(this, 10101), mParams, false);
	}

	/**
	 * 退出机构
	 * 
	 * @param organizationId
	 */
	private void quitOrgan(int organizationId) {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("organizationId", organizationId);
		mAct.sendRequest(new PanResponseHandler(this, 10102), mParams, false);
	}

	/**
	 * 取消申请
	 * 
	 * @param organizationId
	 */
	private void cancelRequest(int organizationId) {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("organizationId", organizationId);
		mAct.sendRequest(new PanResponseHandler(this, 10107), mParams, false);
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseListAdapter<OrganListEntity> {
		private int type;

		public GridAdapter(Context context, int type) {
			super(context);
			this.type = type;
		}

		@Override
		public int getCount() {
			// The "my" grid reports one extra cell for the create button at position 0: with 3
			// organizations it reports 4, and position 2 shows data item 1.
			if (type == MY_ORG_GRID) {
				return super.getCount() + 1;
			} else {
				return super.getCount();
			}
		}

		/**
		 * Data size without the extra create cell.
		 */
		public int getRealyCount() {
			return super.getCount();
		}

		/**
		 * Appends to the existing data instead of replacing it, then redraws.
		 */
		public void addData(ArrayList<OrganListEntity> list) {
			mListData.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrganListEntity entity = null;
			// Maps grid position to data: the "my" grid reads item position-1, and position 0 has
			// no entity.
			if (type == MY_ORG_GRID) {
				if (position == 0) {
					entity = null;
				} else {
					entity = getItem(position - 1);
				}
			} else {
				entity = getItem(position);
			}
			ViewHolder holder;
			// Inflates and caches child views only when no recycled view is given; otherwise it
			// reuses the holder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_org_item, parent,
						false);
				holder = new ViewHolder();
				holder.logo_iv = (CircleImageView) convertView
						.findViewById(R.id.logo_iv);
				holder.shadow_iv = (CircleImageView) convertView
						.findViewById(R.id.shadow_iv);
				holder.add = (ImageView) convertView.findViewById(R.id.add);
				holder.apply_status = (TextView) convertView
						.findViewById(R.id.apply_status);
				holder.organName = (TextView) convertView
						.findViewById(R.id.organName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == MY_ORG_GRID) {
				if (position == 0) {
					holder.add.setBackgroundResource(R.drawable.btn_add_student);
					holder.organName.setText("创建俱乐部");
				} else {
					holder.add
					.setBackgroundResource(R.drawable.btn_person_frame_selector);
					BaseImageLoader.setUrlDrawable(holder.logo_iv,
							entity.logoImage, R.drawable.defualt_image_logo);
					holder.organName.setText(entity.organName);
					// Status 0 shows the shadow with "申请中"; status 1 or 5 shows the shadow with
					// "已加入"; any other status hides the shadow and clears the text.
					switch (entity.status) {
					case 0: // 申请中
						holder.shadow_iv.setVisibility(View.VISIBLE);
						holder.apply_status.setText("申请中");
						break;
					case 1:
						// 已加入
					case 5:
						holder.shadow_iv.setVisibility(View.VISIBLE);
						holder.apply_status.setText("已加入");
						break;
					default:
						holder.shadow_iv.setVisibility(View.GONE);
						holder.apply_status.setText("");
						break;
					}
				}
			} else if (type == OTHER_ORG_GRID) {
				// Other-org cells always hide the shadow and show only logo and name.
				holder.shadow_iv.setVisibility(View.GONE);
				holder.shadow_iv.setBorderWidth(2);
				BaseImageLoader.setUrlDrawable(holder.logo_iv, entity.logoImage,
						R.drawable.defualt_image_logo);
				holder.organName.setText(entity.organName);
			}
			return convertView;
		}

		public class ViewHolder {
			CircleImageView logo_iv;
			ImageView add;
			TextView apply_status;
			TextView organName;
			CircleImageView shadow_iv;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_first:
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

	/**
	 * The picked image returns under PHOTO_PICKED_WITH_DATA; if no app handles the pick, the
	 * exception is only printed and nothing is shown.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the camera folder if needed and a new target file; the camera result comes back as
	 * CAMERA_WITH_DATA and is then sent to crop.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, RopUtils.getPhotoFileName());

			final Intent intent = RopUtils
					.getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crop result shares PHOTO_PICKED_WITH_DATA with the gallery pick; any exception is printed
	 * and the flow stops.
	 */
	protected void doCropPhoto(File f) {
		try {
			final Intent intent = RopUtils.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// Any response, failed or not, first closes the popup currently held in menuWindow.
		if (menuWindow != null) {
			menuWindow.dismiss();
		}
		// A failed response ends here, so none of the branches below run.
		if (isFail(obj)) {
			return;
		}
		if (10051 == reqType) {
			final SimpleCoachDetailResp entity = (SimpleCoachDetailResp) obj;
			mEntity = entity;
			// Falls back to the phone number stored in shared preferences when the name is null or
			// empty.
			if (entity.name != null && !entity.name.equals("")) {
				mNameTv.setText(entity.name);
			} else {
				mNameTv.setText(SharedPreferencesMgr.getString("phone", ""));
			}
			// A non-empty sport name becomes a plain label; otherwise the button reads "补全资料",
			// which is the text treatClickEvent checks before opening the edit screen.
			if (entity.sportName != null && !entity.sportName.equals("")) {
				mModifyBtn.setText(entity.sportName);
				mModifyBtn.setBackgroundColor(0);
			} else {
				mModifyBtn.setText("补全资料");
				mModifyBtn
				.setBackgroundResource(R.drawable.btn_white_frame_corner_noclick_selector);
			}
			mMyOrgTv.setText("与我相关的俱乐部(" + entity.aboutOrganNum + ")");
			mOtherOrgTv.setText("其他俱乐部(" + entity.otherOrganNum + ")");
			BaseImageLoader.setUrlDrawable(mUserIv, entity.avatarUrl,
					getResources().getDrawable(R.drawable.default_avatar));
			// The local red dot and the host's unread count both follow unreadOrgan.
			if (entity.unreadOrgan == 0) {
				mRedIv.setVisibility(View.GONE);
			} else {
				mRedIv.setVisibility(View.VISIBLE);
			}
			if (mAct instanceof HomeActivity) {
				((HomeActivity) mAct).setUnreadOrgan(entity.unreadOrgan);
				((HomeActivity) mAct).resetRedPointView();
			}
			if (entity.orgUrlList.size() > 0) {
				mOrgLayout.setVisibility(View.VISIBLE);
			} else {
				mOrgLayout.setVisibility(View.VISIBLE);
			}
			// Clears the strip, then adds at most three logos: the loop stops once i reaches 3, so
			// only items 0 to 2 appear.
			mOrgLogoLayout.removeAllViews();
			for (int i = 0; i < entity.orgUrlList.size(); i++) {
				if (i == 3) {
					break;
				}
				View view = LayoutInflater.from(mAct).inflate(
						R.layout.org_logo_item, null);
				CircleImageView iv = (CircleImageView) view
						.findViewById(R.id.iv);
				BaseImageLoader.setUrlDrawable(iv, entity.orgUrlList.get(i),
						R.drawable.defualt_image_logo);
				mOrgLogoLayout.addView(view);
			}
			mGridAdapter.setData(entity.myOrgList);
		} else if (10100 == reqType) {
			OrganListResp entity = (OrganListResp) obj;
			mOtherGridAdapter.setData(entity.organizationList);
		} else if (10101 == reqType
				|| 10102 == reqType
				|| 10107 == reqType) {
			SimpleResp entity = (SimpleResp) obj;
			if (entity.flag == 0) {
				getCoachDetail();
				getOrganList();
			} else {
				showToast(entity.msg);
			}
		} else if (10008 == reqType) {
			final UploadAvatarResp entity = (UploadAvatarResp) obj;
			// Re-reads the image at mPicPath, scaled and recompressed; a null decode stops the
			// upload with a failure toast.
			Bitmap bitmap = getimage(mPicPath);
			if (bitmap == null) {
				showToast("上传失败");
				return;
			}
			ILog.d("width11-->" + bitmap.getWidth());
			// Temporary copy in the storage root, named by the current time in milliseconds; every
			// branch of the completion handler deletes it.
			final String savePath = Environment.getExternalStorageDirectory()
					+ File.separator + System.currentTimeMillis() + ".jpg";
			RopUtils.saveBitmap(savePath, bitmap,
					Bitmap.CompressFormat.JPEG);
			ILog.d("savePath111-->" + savePath);
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
			// Sends the temporary file under the key and token from the 10008 reply; the dialog
			// stays up until the completion handler runs.
			UploadManager uploadManager = new UploadManager();
			uploadManager.put(savePath, entity.key, entity.uptoken,
					new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info,
						JSONObject response) {
					if (info != null && response != null) {
						ILog.d("info-->" + info.toString()
								+ ",response-->"
								+ response.toString());
						try {
							// Counts as success only when the key in the reply equals the key that
							// was requested.
							if (response.getString("key").equals(
									entity.key)) {
								showToast("上传成功");
								mDialog.cancel();
								RopUtils.DeleteFile(new File(savePath));
								// Shows the new avatar from the local file at 100 dp square
								// instead of fetching it again.
								mUserIv.setImageBitmap(BaseImageLoader
										.loadBitmapFromStream(mAct,
												true,
												mPicPath,
												RopUtils.convertDipOrPx(
														mAct, 100),
														RopUtils.convertDipOrPx(
																mAct, 100)));
								// Asks for a media scan of mPicPath after a 500 ms delay on the
								// handler's thread.
								handler.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												RopUtils.sendScanBroadcast(
														mAct,
														mPicPath);
											}
										}, 500);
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
					} else {
						showToast("上传失败");
						mDialog.cancel();
						RopUtils.DeleteFile(new File(savePath));
					}
				}
			}, null);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("onActivityResult...");
		// Cancelled or failed results go to the superclass and skip all handling here.
		if (resultCode != mAct.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Bitmap photo = null;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// Camera output goes through crop first; the cropped result comes back under
			// PHOTO_PICKED_WITH_DATA.
			doCropPhoto(mCurrentPhotoFile);
			break;
		case REQ_CODE_ORG:
		// Returning from the organization or edit screens reloads only the coach details, not the
		// other-org list.
		case REQ_CODE_EDIT:
			getCoachDetail();
			break;
		case PHOTO_PICKED_WITH_DATA:
			// With a content URI, the file path comes from the media DATA column; if the cursor is
			// null, the URI path is used as is.
			Uri photoUri = data.getData();
			if (photoUri != null) {
				mAct.getContentResolver();
				String[] pojo = { MediaStore.Images.Media.DATA };
				Uri originalUri = data.getData();
				CursorLoader cursorLoader = new CursorLoader(mAct, originalUri,
						pojo, null, null, null);
				Cursor cursor = cursorLoader.loadInBackground();
				if (cursor == null) {
					mPicPath = photoUri.getPath();
				} else {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(pojo[0]);
					mPicPath = cursor.getString(columnIndex);
				}
				ILog.d("mPicPath==>" + mPicPath);
				if (mPicPath == null) {
					showToast("上传失败");
					menuWindow.dismiss();
					break;
				}
				// Extension is the text after the last dot: "/a/b.png" gives "png"; with no dot,
				// lastIndexOf gives -1 and the whole path is sent.
				uploadAvatar(mPicPath.substring(mPicPath.lastIndexOf(".") + 1));
				menuWindow.dismiss();
				break;
			}
			// Without a URI, a result that carries a bitmap in the "data" extra is written over
			// mCurrentPhotoFile and uploaded as "jpg".
			if (mCurrentPhotoFile != null && data.getExtras() != null && data.getExtras().get("data") != null) {

				Bundle extra = data.getExtras();
				if (extra != null) {
					photo = (Bitmap) extra.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
				RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), photo,
						Bitmap.CompressFormat.JPEG);
				mPicPath = mCurrentPhotoFile.getAbsolutePath();
				ILog.d("mPicPath==>" + mPicPath);
				uploadAvatar("jpg");
				menuWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads only the bounds first, then picks an integer sample size against 480 wide or 800 high:
	 * 3000x2000 gives 3000/480 = 6, 1000x2000 gives 2000/800 = 2, and a square image stays at 1.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		// Must be switched back before the second decode, or that decode would return bounds again
		// and no bitmap.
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
		if (bitmap == null)
			return null;
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Encodes at quality 100, then lowers it in steps of 10 until the size, in whole KB, is 200 or
	 * less; 210000 bytes counts as 205 KB, so it retries at 90, then 80, and so on.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		// Decodes the final JPEG bytes back into a new Bitmap, so the caller gets the quality loss
		// as well as the smaller size.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Popup choices arrive here by popup id; each confirm branch reads the organization at
	 * mPosition from the adapter that the tapped grid uses.
	 */
	@Override
	public void onTreatClick(int popId, int index) {
		switch (popId) {
		case TAKE_PHOTO:
			switch (index) {
			// Under TAKE_PHOTO, index 1 opens the camera only when external storage is mounted,
			// and index 2 opens the gallery; any other index only dismisses.
			case 1:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					showToast("sd卡不可用..");
				}
				break;
			case 2:
				doPickPhotoFromGallery();
				break;
			// Index 11 calls miss() and returns, skipping the dismiss() that the other indices
			// reach.
			case 11:
				menuWindow.miss();
				return;
			}
			menuWindow.dismiss();
			break;
		case APPLY_ORG:
			switch (index) {
			case 11:
				menuWindow.miss();
				return;
			case 12:
				// mPosition for this popup comes from the other-org grid, which has no leading
				// cell, so it indexes the data directly.
				applyJoinOrgan(((OrganListEntity) mOtherGridAdapter
						.getItem(mPosition)).id);
				break;
			}
			menuWindow.dismiss();
			break;
		case QUIT_ORG:
			switch (index) {
			case 11:
				menuWindow.miss();
				return;
			case 12:
				// mPosition was already reduced by one in the item listener, so it indexes the
				// "my" grid's data directly.
				quitOrgan(((OrganListEntity) mGridAdapter.getItem(mPosition)).id);
				break;
			}
			menuWindow.dismiss();
			break;
		case CANCEL_ORG:
			switch (index) {
			case 11:
				menuWindow.miss();
				return;
			case 12:
				cancelRequest(((OrganListEntity) mGridAdapter
						.getItem(mPosition)).id);
				break;
			}
			menuWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * One instance per grid; the type flag chooses how a tap position is read.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		int type;

		public MyOnItemClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (type) {
			case MY_ORG_GRID:
				if (position == 0) {
					// 添加机构
					Intent i = new Intent(mAct, ApplyJoinOrgActivity.class);
					startActivityForResult(i, 11);
					RopUtils.showInAnim(mAct);
				} else {
					// Stores the data index, then opens the quit popup for status 1 or 5 and the
					// cancel popup for status 0; any other status opens nothing, though mPosition
					// is still updated.
					mPosition = position - 1;
					if (mGridAdapter.getItem(position - 1).status == 1
							|| mGridAdapter.getItem(position - 1).status == 5) {
						showDelDialog();
					} else if (mGridAdapter.getItem(position - 1).status == 0) {
						showCancelDialog();
					}
				}
				break;
			case OTHER_ORG_GRID:
				// mPosition is set right after the popup opens; it is only read when the user
				// confirms, so that order still works.
				showApplyDialog();
				mPosition = position;
				break;
			}
		}
	}

}
