/*
 * Runs one step of a multi-step diary editor: the user fills in a title, a comment and a media
 * set, which is either pictures or a single video, and saves it as a course step in the host
 * activity's spartaDiary.processList. The header view holds the inputs and a picture grid, and the
 * list below it shows the steps already saved, newest first. Media arrive through onActivityResult
 * from the camera, crop, album, video-list and viewer screens, and each result updates the shared
 * dataList through setDataList or addData. Every change to dataList runs through
 * GridAdapter.setData, which calls changeStep so the add-step controls and the host title bar stay
 * in sync. The host must be a SpartaDiaryActivity whose spartaDiary is set before onCreateView.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.EditSpartaDiaryActivity;
import com.garremex.checkin.activity.PhotoViewActivity;
import com.garremex.checkin.activity.SpartaDiaryActivity;
import com.garremex.checkin.activity.VideoListActivity;
import com.garremex.checkin.activity.VideoPreviewActivity;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.MyGridView;
import com.garremex.db.Diary_Video;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class SpartaSecondFragment extends ZQBaseFragment implements
		BasePopupWindow.PopTreatClick {

	private EditText et_step_title;// 标题
	private EditText et_step_content;// 内容
	/**
	 * Host activity cast in onAttach; initView and most handlers read mAct.spartaDiary, so a host
	 * of another type fails at that cast.
	 */
	SpartaDiaryActivity mAct;
	public GridAdapter gridAdapter;
	private LinearLayout btn_add_step;
	private RelativeLayout rl_step;
	private TextView tv_add_step;
	private TextView tv_toast;
	private TextView tv_num;
	private RelativeLayout rl;
	private MyListAdapter adapter;
	/**
	 * Number of the step being edited, i.e. saved steps plus one; changeStep hides the add
	 * controls once it reaches 5, after four steps are saved.
	 */
	private int step_num = 1;
	private ListView lv;
	private Diary_Video video;
	/**
	 * Index in processList of the step row last tapped; the edit, delete and move actions and the
	 * request-101 result all act on this index.
	 */
	private int mPosition;
	/**
	 * Holds whichever popup was opened last, the media menu or the step menu, so onTreatClick can
	 * close it.
	 */
	private BasePopupWindow window;
	/**
	 * Entries with a server imageUrl that were removed in the picture viewer; initInput clears it
	 * when a step is saved.
	 */
	private ArrayList<SimpleCommentEntity> deleteDataList;

	/**
	 * Popup ids reported back through onTreatClick; DELETE shares the value 3 with TAKE_PHOTO, but
	 * the two are used in different places.
	 */
	public static final int SPARTA_STEP2_EDIT = 2;
	public static final int DELETE = 3;
	// 课程内容
	private String title = "";
	private String content = "";

	// 图片选择
	public static final int TAKE_PHOTO = 1;
	/**
	 * Camera output folder; doTakePhoto creates it on demand before it builds a file name inside
	 * it.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * File handed to the capture intent; savePhoto and savePhotoByData read the picture back from
	 * this path.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	public static final int VIEW_PHOTO = 3026;// 预览图片
	public static final int PHOTO_PICKED_WITH_DATA = 3021;// 裁剪后返回的图片
	public static final int PHOTO_PICKED_WITHOUT_DATA = 3022;// 拍照返回
	public static final int CAMERA_WITH_DATA = 3023;// 照相机拍照
	public static final int PHOTO_PICKED_LOCAL = 3025;// 选择本地图片
	private static final int REQ_VIDEO_LIST = 3027;// 视频
	private String mPicPath;
	// 当前数据
	private ArrayList<SimpleCommentEntity> dataList;
	
	private static final int CONTENT_TEXT_SIZE = 70; // 内容文字个数限制
	
	// 图片的上传类型 photo:图片 video：视频
	private int processType;// 0 图片  1 视频

	public ArrayList<SimpleCommentEntity> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<SimpleCommentEntity> dataList) {
		this.dataList = dataList;
		gridAdapter.setData(dataList);
		gridAdapter.notifyDataSetChanged();
	}

	public ArrayList<SimpleCommentEntity> getDeleteDataList() {
		return deleteDataList;
	}

	public void setDeleteDataList(
			ArrayList<SimpleCommentEntity> deleteDataList) {
		this.deleteDataList = deleteDataList;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (SpartaDiaryActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so layout params from the container are not
		// applied to its root.
		View v = inflater.inflate(R.layout.layout_sparta_second, null);
		initView(v);
		return v;
	}
	
	/**
	 * Appends one media entry and rebuilds the grid, which also refreshes the step controls
	 * through GridAdapter.setData.
	 */
	public void addData(SimpleCommentEntity e) {
		dataList.add(e);
		gridAdapter.setData(dataList);
		gridAdapter.notifyDataSetChanged();
	}

	private void initView(View v) {

		// Builds the header with the inputs and the picture grid, then attaches the list of saved
		// steps below it.
		lv = (ListView) v.findViewById(R.id.lv);
		adapter = new MyListAdapter(getActivity());

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_sparta_second, null);

		MyGridView photo = (MyGridView) view.findViewById(R.id.grid_photo);
		rl_step = (RelativeLayout) view.findViewById(R.id.rl_step);

		et_step_title = (EditText) view.findViewById(R.id.et_step_title);
		btn_add_step = (LinearLayout) view.findViewById(R.id.btn_add_step);

		// 标题输入监听
		et_step_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The trimmed text is cached in title and content so changeStep and nextStep can
				// check for input without reading the fields.
				title = s.toString().trim();
				changeStep();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// 内容输入监听
		et_step_content = (EditText) view.findViewById(R.id.et_step_content);
		et_step_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				content = s.toString().trim();
				changeStep();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		tv_add_step = (TextView) view.findViewById(R.id.tv_add_step);
		setOnClickListener(view, R.id.btn_add_step);

		// 图片list
		gridAdapter = new GridAdapter(getActivity());
		// Both lists must exist before any result arrives, since the handlers add to and clear
		// them without null checks.
		dataList = new ArrayList<SimpleCommentEntity>();
		deleteDataList = new ArrayList<SimpleCommentEntity>();
		gridAdapter.setData(dataList);
		photo.setAdapter(gridAdapter);
		photo.setOnItemClickListener(mPicClickListener);

		// 添加头部
		lv.addHeaderView(view);
		
		// A new diary may have no process list yet; creating it here lets addStep and the adapters
		// use it directly.
		if (mAct.spartaDiary.processList == null) {
			mAct.spartaDiary.processList = new ArrayList<SpartaDiaryCourseEntity>();
		}
		// Resumes numbering from the saved steps, e.g. three saved steps give step_num 4 and the
		// label "添加环节(4/4)".
		step_num = mAct.spartaDiary.processList.size() + 1;
		changeStep();

		// 显示已经添加的步骤
		adapter.setData(mAct.spartaDiary.processList);
		lv.setAdapter(adapter);
	}

	/**
	 * 改变步骤显示
	 */
	private void changeStep() {
		// With no saved steps the host title bar is enabled only when a title, a comment or any
		// media is present; once a step exists it stays enabled. At step_num 5 the step form and
		// add button are hidden.
		if (step_num < 5) {
			if (step_num == 1) {
				if (content.length() == 0 && title.length() == 0
						&& dataList.size() == 0) {
					mAct.changeTitleEnabled(false);
				} else {
					mAct.changeTitleEnabled(true);
				}
			} else {
				mAct.changeTitleEnabled(true);
			}

			tv_add_step.setText("添加环节(" + step_num + "/4)");
			rl_step.setVisibility(View.VISIBLE);
			btn_add_step.setVisibility(View.VISIBLE);
		} else {
			rl_step.setVisibility(View.GONE);
			btn_add_step.setVisibility(View.GONE);

			mAct.changeTitleEnabled(true);
		}
	}

	/**
	 * 图片模块
	 */
	private AdapterView.OnItemClickListener mPicClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the add slot unless the grid holds a video or nine pictures, in which
			// case it shows the first item.
			if (position == 0) {
				
				// A single entry together with a loaded video means the slot shows the video, so a
				// tap opens its preview with request code 201.
				if (dataList.size()==1 && video!=null) {// 视频预览
					Intent intent = new Intent();
					intent.setClass(mAct, VideoPreviewActivity.class);
					intent.putExtra("video", video);
					intent.putExtra("type", 2);
					startActivityForResult(intent, 201);
					
				}else if (dataList.size() == 9) {// 预览图片
					Intent in = new Intent(getActivity(),
							PhotoViewActivity.class);
					in.putExtra("datas", dataList);
					in.putExtra("pos", position);
					startActivityForResult(in, VIEW_PHOTO);
					
				}else{

					// 添加图片
					onEvent(StatisticKey.EVENT_DIARYNEW_ADDMORE_TOUCH);
					
					// Chooses the popup content: the taskdiary arrays when nothing is chosen yet
					// or the first entry holds a video, and the taskphoto arrays when the first
					// entry is a picture.
					if (dataList.size() == 0) {
						window = BasePopupWindow.getWindow(mAct, 1, 
								R.array.pop_content_taskdiary, R.array.pop_drawable_taskdiary,
								R.array.pop_trate_drawable1, null);
					} else if (dataList.get(0).videoLocalName == null) {
						window = BasePopupWindow.getWindow(mAct, 1, 
								R.array.pop_content_taskphoto, R.array.pop_drawable_taskphoto,
								R.array.pop_trate_drawable1, null);

					} else {
						window = BasePopupWindow.getWindow(mAct, 1, 
								R.array.pop_content_taskdiary, R.array.pop_drawable_taskdiary,
								R.array.pop_trate_drawable1, null);
					}

					window.setPopTreatClick(SpartaSecondFragment.this);
					window.showAtLocation(mAct.layout_title_bar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					// Both inputs lose the keyboard so it does not cover the popup shown at the
					// bottom.
					mAct.hideKeyboard(et_step_content);
					mAct.hideKeyboard(et_step_title);
				}
				
			}
			else {// 预览图片
				Intent in = new Intent(getActivity(), PhotoViewActivity.class);
				in.putExtra("datas", dataList);
				// Grid positions are shifted by one while the add slot is present; e.g. with 4
				// pictures, tapping position 2 opens the viewer at picture 1. With 9 pictures
				// there is no add slot and positions map directly.
				in.putExtra("pos", dataList.size() == 9 ? position : position - 1);
				startActivityForResult(in, VIEW_PHOTO);
			}
		}
	};
	
	/**
	 * 删除图片,读取返回的del_datas，删除图片
	 */
	private void delPhotoes(Intent data) {
		// Reads the list the viewer marked for deletion and removes each match from dataList. A
		// match is by imageUrl when the removed entry has one, otherwise by imageExtFileName.
		ArrayList<SimpleCommentEntity> delList = (ArrayList<SimpleCommentEntity>) data
				.getSerializableExtra("del_datas");
		ILog.d("del size -->" + delList.size());
		ArrayList<SimpleCommentEntity> dataList = getDataList();
		ArrayList<SimpleCommentEntity> deleteDataList = getDeleteDataList();

		for (SimpleCommentEntity entity : delList) {
			// The loop breaks right after remove, which ends the for-each before its iterator is
			// used again on the changed list; only the first match is removed.
			for (SimpleCommentEntity old : dataList) {
				
				if (entity.imageUrl!=null&&!entity.imageUrl.equals("")) {
					if (entity.imageUrl.equals(old.imageUrl)) {
						dataList.remove(old);
						ILog.d("del size -->");
						break;
					}
				}else if(entity.imageExtFileName!=null&&!entity.imageExtFileName.equals("")) {
					if (entity.imageExtFileName.equals(old.imageExtFileName)) {
						dataList.remove(old);
						ILog.d("del size -->");
						break;
					}
				}
				

			}

			// Only entries that came from the server carry an imageUrl, so only those are recorded
			// in deleteDataList; local-only pictures are just dropped.
			if (entity.imageUrl!=null&&!entity.imageUrl.equals("")) {// 从服务器删除的图片地址
				if (deleteDataList == null) {
					deleteDataList = new ArrayList<SimpleCommentEntity>();
				}
				deleteDataList.add(entity);
			}

			// Rebuilds the grid after each removed entry; setDataList also reruns changeStep
			// through GridAdapter.setData.
			setDataList(dataList);
			setDeleteDataList(deleteDataList);
		}
	}
	
	/**
	 * 获取照相返回的图片
	 */
	private void savePhotoByData(Intent data) {
		// Handles the crop result: a content Uri, if present, is looked up in MediaStore for its
		// file path, and a "data" bitmap in the extras is written to mCurrentPhotoFile.
		Bitmap photo = null;
		Uri photoUri = data.getData();
		if (photoUri != null) {
			String[] pojo = { MediaStore.Images.Media.DATA };
			
			Uri uri = data.getData();
			CursorLoader cursorLoader = new CursorLoader(getActivity(), uri,
					pojo, null, null, null);
			// loadInBackground runs the query on the calling thread here, and the first row's DATA
			// column gives the file path.
			Cursor cursor = cursorLoader.loadInBackground();
			cursor.moveToFirst();
			mPicPath = cursor.getString(cursor
					.getColumnIndex(pojo[0]));
			ILog.d("mPicPath111-->" + mPicPath);
		}

		Bundle extra = data.getExtras();
		if (extra != null) {
			photo = (Bitmap) extra.get("data");
			// When extras exist but hold no bitmap, nothing is added to the grid.
			if (photo == null) {
				return;
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		}
		RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), photo, Bitmap.CompressFormat.JPEG);
		// The path of the saved file replaces any path found through the Uri, so the entry always
		// points at mCurrentPhotoFile.
		mPicPath = mCurrentPhotoFile.getAbsolutePath();
		ILog.d("mPicPath222-->" + mPicPath);
		
		addToSubmitList();
	}

	/**
	 * 获取拍照后的图片
	 */
	private void savePhoto(Intent data) {
		// The camera wrote straight to mCurrentPhotoFile, so its path is used and
		// RopUtils.sendScanBroadcast is given it before the picture is added.
		if (mCurrentPhotoFile != null) {
			mPicPath = mCurrentPhotoFile.getAbsolutePath();
			RopUtils.sendScanBroadcast(getActivity(), mPicPath);

			addToSubmitList();
		}
	}

	/**
	 * 将拍照照片或相册照片添加到提交列表
	 */
	private void addToSubmitList() {
		SimpleCommentEntity e = new SimpleCommentEntity();
		e.imageExtFileName = mPicPath;
		// A new picture sets the step's media type back to 0, for pictures.
		processType = 0;
		addData(e);
	}

	/**
	 * 打开视频列表
	 */
	public void toVideoList() {
		Intent video = new Intent(mAct, VideoListActivity.class);
		// Starts the video list with type 0; the chosen video returns as "diary_video" to
		// updataVideo.
		video.putExtra("type", 0);
		startActivityForResult(video, REQ_VIDEO_LIST);
	}

	/**
	 * 打开相册中的图片
	 */
	public void doPickPhotoFromGallery() {
		Intent in = new Intent(getActivity(), AlbumActivity.class);
		// Passes how many pictures are already chosen and the cap of 9, so the album can limit the
		// selection to the remaining slots.
		in.putExtra("picked_size", gridAdapter.getRealyCount());
		in.putExtra("max_select", 9);
		startActivityForResult(in, PHOTO_PICKED_LOCAL);
	}

	/**
	 * Turns each ImageItem from the album into an entry holding its file path and thumbnail path,
	 * appended after the pictures already chosen.
	 */
	private void updateGridView(Intent data) {
		ArrayList<ImageItem> imgs = (ArrayList<ImageItem>) data
				.getSerializableExtra("img_list");
		ILog.d("updateGridView="+imgs.size());
		if (imgs != null) {
			ArrayList<SimpleCommentEntity> dataList = getDataList();
			for (ImageItem item : imgs) {
				SimpleCommentEntity e = new SimpleCommentEntity();
				e.imageExtFileName = item.imagePath;
				e.thumbPath = item.thumbnailPath;
				dataList.add(e);
			}
			setDataList(dataList);
		}
		imgs.clear();
	}
	
	/**
	 * 通过照相机拍照照片
	 */
	public void doTakePhoto() {
		try {
			// The folder may not exist on a fresh device; the file name comes from
			// RopUtils.getPhotoFileName.
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, RopUtils.getPhotoFileName());

			// 拍照
			Intent intent = RopUtils.getTakePickIntent(mCurrentPhotoFile);
			// The result comes back as PHOTO_PICKED_WITHOUT_DATA and is handled by savePhoto; if
			// no camera app exists, the exception is printed and nothing else happens.
			startActivityForResult(intent, PHOTO_PICKED_WITHOUT_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 裁剪图片
	 */
	protected void doCropPhoto(File f) {
		// Starts the crop screen for the file; its result comes back as PHOTO_PICKED_WITH_DATA and
		// goes to savePhotoByData.
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = RopUtils.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("onActivityResult...");
		// The video preview returns result code 1 rather than RESULT_OK when its video is to be
		// dropped, so this check sits outside the RESULT_OK switch and clears the media set and
		// the video.
		if (resultCode==1 && requestCode == 201) {// 视频预览之后删除视频
			dataList.clear();
			video = null;
			gridAdapter.setData(dataList);
			gridAdapter.notifyDataSetChanged();
		}
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case CAMERA_WITH_DATA:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				doCropPhoto(mCurrentPhotoFile);
				break;

			case PHOTO_PICKED_WITH_DATA:// 通过resultData获取
				savePhotoByData(data);
				break;

			case PHOTO_PICKED_WITHOUT_DATA:// 通过mCurrentPhotoFile获取
				savePhoto(data);
				break;

			case PHOTO_PICKED_LOCAL:// 本地图片
				updateGridView(data);
				break;

			case VIEW_PHOTO:// 预览图片，删除图片
				delPhotoes(data);
				break;

			case REQ_VIDEO_LIST:// 获取本地视频
				updataVideo(data);
				break;

			case 101:// 步骤的编辑
				SpartaDiaryCourseEntity entity = (SpartaDiaryCourseEntity) data.getSerializableExtra("edit");
				// Replaces the step tapped earlier, found through mPosition, with the edited copy
				// returned under "edit".
				mAct.spartaDiary.processList.set(mPosition, entity);
				adapter.setData(mAct.spartaDiary.processList);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

			// The superclass sees the result only when it is RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 视频更新，一次只能添加一个视频
	 * @param data
	 */
	private void updataVideo(Intent data) {
		// A video replaces all current media, so a step holds either pictures or exactly one
		// video, and processType becomes 1.
		video = (Diary_Video) data.getSerializableExtra("diary_video");
		if (video != null) {
			SimpleCommentEntity e = new SimpleCommentEntity();
			e.videoImgFileName = video.get_img_thumbnail();
			e.videoFileName = video.get_server_path();
			e.videoLocalName = video.get_local_path();
			// The extension is always "mp4" for entries built here.
			e.videoExtFileName = "mp4";
			e.videoTitle = video.get_video_desc();
			e.duration = video.get_video_duration();
			e.waterMarkImageUrl = video.get_video_watermark_url();

			dataList.clear();
			processType = 1;
			addData(e);
		}

	}

	// 保存当前环节，返回是否可以进入下一步
	public boolean nextStep() {
		// Returns true when the step is empty and can be skipped, or when it has media and is
		// saved by addStep. It returns false with a toast when text was typed without media, e.g.
		// title "abc" with no picture.
		boolean flag = true;

		if (dataList.size() == 0 && ("".equals(content) && "".equals(title))) {
			// 没有输入任何内容，直接进入下一步
		}else if (dataList.size() == 0) {
			showToast("有个环节还没有图片或视频哦~");
			flag = false;

		}else{ 
			if (dataList.size() > 0) {
				addStep();
			} 
		}

		return flag;
	}

	private void addStep() {
		// The counter moves up before the inputs are cleared, so the label and the host title bar
		// already reflect the new total.
		step_num ++;
		changeStep();
		
		SpartaDiaryCourseEntity entity = new SpartaDiaryCourseEntity();
		entity.processTitle = et_step_title.getText().toString().trim();
		entity.processComment = et_step_content.getText().toString().trim();
		entity.processType = processType;
		// Copies the media into a new list because initInput clears dataList right after the step
		// is saved.
		entity.photoList = new ArrayList<SimpleCommentEntity>();
		entity.photoList.addAll(dataList);

		// New steps go to index 0 so the newest appears at the top; MyListAdapter numbers rows
		// from the bottom up to match.
		mAct.spartaDiary.processList.add(0, entity);

		adapter.setData(mAct.spartaDiary.processList);
		adapter.notifyDataSetChanged();

		initInput();
	}

	/**
	 * 添加步骤
	 */
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);

		switch (id) {
		case R.id.btn_add_step:
			onEvent(StatisticKey.EVENT_DIARY_PRO_CLASS_SHOW_ADD);
			
			// The add-step button refuses a step without media, though title and comment may be
			// empty.
			if (dataList.size() == 0) {
				showToast("这堂课的照片或视频都没有哦 ~");
				return;
			}

			addStep();

			break;
		}
	}

	private void initInput() {
		// Clearing the fields fires the TextWatchers, which also reset title and content and rerun
		// changeStep; the explicit resets below keep every piece of per-step state consistent.
		et_step_content.getText().clear();
		et_step_title.getText().clear();
		content = "";
		title = "";
		dataList.clear();
		video = null;
		processType = 0;
		deleteDataList.clear();
		gridAdapter.setData(dataList);
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Routes popup choices by popup id: 1 is the media menu, SPARTA_STEP2_EDIT is the step-row
	 * menu opened from MyListAdapter, and DELETE is a delete confirmation.
	 */
	@Override
	public void onTreatClick(int popId, int index) {
		// diary pop
		switch (popId) {
		case 1:
			switch (index) {
			case 1:
				doTakePhoto();// 用户点击了从照相机获取
				break;
			case 2:
				doPickPhotoFromGallery();// 从相册中去获取
				break;
			case 3:
				toVideoList();
				break;
			// Dismiss choices return early through miss() and skip the shared dismiss and border
			// reset at the end.
			case 11:
				window.miss();
				return;
			}
			break;

		case SPARTA_STEP2_EDIT:
			
			switch(index){
			case R.id.backgroud:
				window.miss();
				return;
			case 1: //编辑
				Intent intent = new Intent();
				intent.setClass(mAct, EditSpartaDiaryActivity.class);
				intent.putExtra("edit", mAct.spartaDiary.processList.get(mPosition));
				startActivityForResult(intent, 101);
				RopUtils.showInAnim(mAct);
				break;
			case 2: //删除
				// Removing a saved step frees a slot, so step_num goes down and changeStep can
				// show the add controls again.
				mAct.spartaDiary.processList.remove(mPosition);
				adapter.setData(mAct.spartaDiary.processList);
				adapter.notifyDataSetChanged();
				step_num --;
				changeStep();
				break;
			case 3: //上移
				if (mPosition==0) {
					showToast("已经在第一位");
					return;
				}
				SpartaDiaryCourseEntity entity = mAct.spartaDiary.processList.get(mPosition);
				// Swaps the step with its neighbour, using the old value that set returns; e.g.
				// with mPosition 2, the entry at 2 moves to 1 and the one from 1 moves to 2.
				SpartaDiaryCourseEntity old = mAct.spartaDiary.processList.set(mPosition - 1, entity);
				mAct.spartaDiary.processList.set(mPosition, old);
				adapter.setData(mAct.spartaDiary.processList);
				adapter.notifyDataSetChanged();
				break;
			case 4: //下移
				// The last index is the oldest step, shown at the bottom of the list.
				if (mPosition==mAct.spartaDiary.processList.size()-1) {
					showToast("已经在最后一位");
					return;
				}
				SpartaDiaryCourseEntity entity2 = mAct.spartaDiary.processList.get(mPosition);
				SpartaDiaryCourseEntity old2 = mAct.spartaDiary.processList.set(mPosition + 1, entity2);
				mAct.spartaDiary.processList.set(mPosition, old2);
				adapter.setData(mAct.spartaDiary.processList);
				adapter.notifyDataSetChanged();
				break;
			}
			break;
			
		case DELETE:
			switch (index) {
			case 11:
				window.miss();
				return;
			case 12: //删除
				mAct.spartaDiary.processList.remove(mPosition);
				adapter.setData(mAct.spartaDiary.processList);
				adapter.notifyDataSetChanged();
				step_num--;
				break;
			}
			break;
		}

		// After any handled choice the popup closes and the highlighted row loses its blue
		// borders.
		window.dismiss();

		if (rl != null) {
			rl.setBackgroundResource(R.drawable.border);
		}
		if (tv_num != null) {
			tv_num.setBackgroundResource(R.drawable.border_angle);
		}
	}

	public void hideKeyboard() {
		mAct.hideKeyboard(et_step_content);
		mAct.hideKeyboard(et_step_title);
	}

	/**
	 * 图片适配器
	 * 
	 */
	public class GridAdapter extends BaseListAdapter<SimpleCommentEntity> {

		/**
		 * Grid for the current step's media. size is the number of extra cells for the add slot: 1
		 * while pictures can still be added, 0 when nine pictures or a video are present.
		 */
		private int size = 1;

		public GridAdapter(Context context) {
			super(context);
		}

		/** 实际数据个数 **/
		public int getRealyCount() {
			// Count of real entries without the add slot; used for the album's picked_size and for
			// mapping grid positions.
			return super.getCount();
		}

		@Override
		public int getCount() {
			return super.getCount() + size;
		}

		@Override
		public void setData(ArrayList<SimpleCommentEntity> data) {

			// size must be set before super.setData because getCount adds it; e.g. 3 pictures give
			// 4 cells, with the add slot at position 0.
			if (data.size() == 0) {
				tv_toast.setVisibility(View.VISIBLE);
				size = 1;
			} else if (data.size() != 9) {
				if (data.get(0).videoLocalName==null&&data.get(0).videoFileName==null) {
					size = 1;
				}else{
					size = 0;
				}
				tv_toast.setVisibility(View.GONE);
			} else {
				tv_toast.setVisibility(View.GONE);
				size = 0;
			}

			// Every change to the media set goes through here, so changeStep keeps the title bar
			// and the step controls in step with it.
			changeStep();

			super.setData(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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

			// Position 0 shows the video thumbnail when one is loaded, the first picture when
			// there are nine, and otherwise the add button.
			if (position == 0) {// 第一个位置：添加按钮、视频或第一张图片
				if (getRealyCount()>0&&getRealyCount()<9) {
					if (getItem(0).videoLocalName!=null) {
						BaseImageLoader.loadLoaclImage(mAct, holder.image,
								getItem(0).videoLocalName, 0);
						return convertView;
					}
					
				}else if (getRealyCount()==9) {
					
					SimpleCommentEntity entity = getItem(position);
					if (entity.imageUrl!=null&&!entity.imageUrl.equals("")) {
						BaseImageLoader.setUrlDrawable(holder.image,entity.imageUrl);
					}else{
						ILog.d("imageExtFileName="+entity.imageExtFileName);
						BaseImageLoader.loadLoaclImage(getActivity(), holder.image,entity.imageExtFileName,0);
					}
					return convertView;
				}
				
				holder.image.setImageResource(R.drawable.btn_create_note_selector);
				
			} else {

				SimpleCommentEntity entity ;
				// Below nine entries, cell positions are one ahead of the data because of the add
				// slot.
				if (getRealyCount()<9) {
					entity = getItem(position - 1);
				}else{
					entity = getItem(position);
				}
					
				if (entity.imageUrl!=null&&!entity.imageUrl.equals("")) {
					BaseImageLoader.setUrlDrawable(holder.image,entity.imageUrl);
				}else{
					ILog.d("imageExtFileName="+entity.imageExtFileName);
					BaseImageLoader.loadLoaclImage(getActivity(), holder.image,entity.imageExtFileName,0);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView image;
		}
	}

	/**
	 * 步骤适配器
	 * 
	 */
	class MyListAdapter extends BaseListAdapter<SpartaDiaryCourseEntity> {

		/**
		 * Lists the saved steps. Each row shows its number, title and comment, plus a nested grid
		 * of its media, and a tap highlights the row and opens the step menu.
		 */
		public MyListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView( int position, View convertView,ViewGroup parent) {
			
			SpartaDiaryCourseEntity entity = getItem(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_sparta_second, parent, false);

				holder = new ViewHolder();
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.iv_treat = (ImageView) convertView.findViewById(R.id.iv_treat);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_step_content = (TextView) convertView.findViewById(R.id.tv_step_content);
				holder.tv_step_title = (TextView) convertView.findViewById(R.id.tv_step_title);
				holder.grid_photo = (MyGridView) convertView.findViewById(R.id.grid_photo);
				
				// The font asset is loaded only when a new row is inflated, not when a row is
				// reused.
				Typeface fontFace = Typeface.createFromAsset(mAct.getAssets(), "fonts/impact.ttf");
				holder.tv_num.setTypeface(fontFace);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are numbered from the bottom, since new steps are inserted at index 0; with 3
			// steps, row 0 shows 3 and row 2 shows 1. processOrder is written back with the same
			// value.
			holder.tv_num.setText(getCount()-position+"");
			entity.processOrder = getCount()-position;
			
			final ViewHolder holder1 = holder;
			holder.rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The fragment fields rl and tv_num track the highlighted row, so the previous
					// row is reset before the new one turns blue.
					if (rl!=null) {
						rl.setBackgroundResource(R.drawable.border);
					}
					holder1.rl.setBackgroundResource(R.drawable.border_blue);
					rl = holder1.rl;
					
					if (tv_num!=null) {
						tv_num.setBackgroundResource(R.drawable.border_angle);
					}
					holder1.tv_num.setBackgroundResource(R.drawable.border_angle_blue);
					tv_num = holder1.tv_num;
					
					mPosition = position;

					// Popup id 2 equals SPARTA_STEP2_EDIT, which sends the choice to the step-row
					// branch of onTreatClick.
					window = BasePopupWindow.getWindow(mAct, 2, 
							R.array.pop_content_sparta_step2_edit, R.array.pop_drawable_sparta_step2_edit,
							0,null,R.drawable.course_display_popup_background);
					window.setPopTreatClick(SpartaSecondFragment.this);
					window.showAtLocation(mAct.layout_title_bar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				}
			});
			
			if (entity.processTitle!=null&&!"".equals(entity.processTitle)) {
				holder.tv_step_title.setText(entity.processTitle);
				holder.tv_step_title.setVisibility(View.VISIBLE);
			}else{
				holder.tv_step_title.setVisibility(View.GONE);
			}

			if (entity.processComment!=null&&!"".equals(entity.processComment)) {
				holder.tv_step_content.setText(entity.processComment);
				holder.tv_step_content.setVisibility(View.VISIBLE);
			}else{
				holder.tv_step_content.setVisibility(View.GONE);
			}
			
			
			// A new adapter is made on every bind, so a reused row always shows the media of the
			// step it is bound to.
			StepGridAdapter adapter = new StepGridAdapter(getActivity());
			adapter.setData(entity.photoList);
			holder.grid_photo.setAdapter(adapter);
			
			return convertView;
		}

		class ViewHolder {
			RelativeLayout rl;
			ImageView iv_treat;
			TextView tv_num;
			TextView tv_step_title;
			TextView tv_step_content;
			MyGridView grid_photo;
		}
	}
	
	/**
	 * 图片适配器
	 * 
	 */
	public class StepGridAdapter extends BaseListAdapter<SimpleCommentEntity> {

		/**
		 * Read-only grid for one saved step's media. Each cell picks a thumbnail source in turn: a
		 * local video, a server image, a server video, or a local image file.
		 */
		public StepGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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

			SimpleCommentEntity entity = getItem(position);
			if (entity.videoLocalName!=null) {
				BaseImageLoader.loadLoaclImage(mAct, holder.image, getItem(0).videoLocalName,R.drawable.course_display_picture_upload_failed_thumbnail);
				
			}else if(entity.imageUrl!=null&&!entity.imageUrl.equals("")){
				BaseImageLoader.setUrlDrawable(holder.image, entity.imageUrl,R.drawable.course_display_picture_upload_failed_thumbnail);
				
			}else if(entity.videoFileName!=null&&entity.videoImgFileName!=null){
				// For a server video, a local copy recorded in mAct.dao is used if one is found;
				// otherwise the server thumbnail is loaded from the web.
				Diary_Video video = mAct.dao.getEntityByServerName(entity.videoFileName);
				
				if (video==null) {
					BaseImageLoader.loadWebImage(mAct, holder.image, R.drawable.course_display_picture_upload_failed_thumbnail, entity.videoImgFileName);
				}else{
					BaseImageLoader.loadLoaclImage(mAct, holder.image, video.get_local_path(),R.drawable.course_display_picture_upload_failed_thumbnail);
				}
				
			}else {
				ILog.d("imageExtFileName=" + entity.imageExtFileName);
				BaseImageLoader.loadLoaclImage(getActivity(), holder.image,entity.imageExtFileName,R.drawable.course_display_picture_upload_failed_thumbnail);
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView image;
		}
	}
}
