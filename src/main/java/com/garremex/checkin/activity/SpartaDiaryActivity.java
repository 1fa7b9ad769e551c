/*
 * Runs a five-step wizard for composing a diary entry, with one lazily created fragment per step
 * and a single spartaDiary entity that the fragments and the request builders share. The title-bar
 * next and back buttons, and the system back key, first go through checkFragmentIndex, which
 * checks or tidies the current step and can veto the move, and then setFragment swaps the fragment
 * and restyles the title bar. Saving sends the diary as request 10108 (new) or 10110 (existing)
 * with its process list serialized to JSON. The response's upload keys and token drive upLoadPic,
 * which pairs each key with a local file, compresses images to temporary JPEGs and uploads them
 * one at a time through the Qiniu UploadManager. When the uploads are done, or none are needed,
 * the activity either moves to the preview step or finishes with RESULT_OK; the preview's finish
 * popup sends request 10112 and hands the returned share content to ShareSelectActivity.
 */
package com.garremex.checkin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.base.BaseFragment;
import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.fragment.SpartaFifthFragment;
import com.garremex.checkin.fragment.SpartaFirstFragment;
import com.garremex.checkin.fragment.SpartaFourthFragment;
import com.garremex.checkin.fragment.SpartaSecondFragment;
import com.garremex.checkin.fragment.SpartaThirdFragment;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.pro.CommentMemberList;
import com.garremex.checkin.model.diary.pro.EditProcessList;
import com.garremex.checkin.model.diary.pro.EditSpartaCommentsItemEntity;
import com.garremex.checkin.model.diary.pro.ProcessList;
import com.garremex.checkin.model.diary.pro.ProcessResp;
import com.garremex.checkin.model.diary.pro.SpartaCommentMemberEntity;
import com.garremex.checkin.model.diary.pro.SpartaCommentsItemEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseResp;
import com.garremex.checkin.model.diary.pro.SpartaDiaryDetailResp;
import com.garremex.checkin.model.diary.pro.SpartaDiaryEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryResp;
import com.garremex.checkin.model.diary.pro.SpartaDiaryReviewEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.UploadPopupWindow;
import com.garremex.db.DaoSession;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Implements PopTreatClick to receive choices from the draft and finish popups, and
 * CLOnProgressListener, whose onComplete ends a save the same way as a save with nothing to
 * upload.
 */
public class SpartaDiaryActivity extends BaseTeamActivity implements BasePopupWindow.PopTreatClick,
		UploadPopupWindow.CLOnProgressListener {
	/**
	 * Video records looked up by local file name; the 10111 detail response stores each uploaded
	 * video's server path in them.
	 */
	public Diary_VideoDao	dao;

	/**
	 * Retry prompt built by failPut, kept in a field so its own button handlers can dismiss it.
	 */
	protected AlertDialog		dialog;

	/**
	 * One pending upload: url is the storage key issued by the server and savePath the local file
	 * sent under that key.
	 */
	class Image {
		public String	url;

		public String	savePath;

		public Image(final String url, final String savePath) {
			this.url = url;
			this.savePath = savePath;
		}
	}

	/**
	 * The diary being composed, read and filled in by the step fragments and serialized by the
	 * request builders; replaced by a fresh entity when ShareSelectActivity returns result code 1.
	 */
	public SpartaDiaryEntity	spartaDiary;

	/**
	 * Upload token; upLoadPic keeps the first token it receives and ignores later ones while this
	 * is set.
	 */
	public String				uptoken				= null;
	private static final int	SAVE_DIARY_DRAFT	= 1;
	/**
	 * Compared with SAVE_DIARY_DRAFT after a save: equal moves to the preview step, anything else
	 * finishes the activity. The update path resets it to 0.
	 */
	public int					save_type			= 0;

	private static final int	CHANGE_SAVE_TYPE	= 2;

	private static final int	SPARTA_FIRST		= 1, SPARTA_SECOND = 2, SPARTA_THIRD = 3, SPARTA_FOURTH = 4,
			SPARTA_FIFTH = 5;
	/**
	 * Current step, 1 to 5; it is 0 until initView shows the first step, which lets that first
	 * setFragment call pass its change check.
	 */
	private int					mCurFragmentIndex;

	private BasePopupWindow		window;

	private UploadPopupWindow	uploadWindow;

	private UploadManager		uploadManager;

	/**
	 * Upload queue; the head entry is the one being uploaded and is removed only after it
	 * succeeds, so a retry restarts with it.
	 */
	private ArrayList<Image>	mImages;

	/**
	 * mImageCount is the number of keys the server issued and becomes the progress maximum;
	 * mImageDone counts successful uploads and is the progress value.
	 */
	private int					mImageCount, mImageDone;

	private ImageView			iv_title_back;

	private ImageView			iv_title_cancel;
	public View					layout_title_bar;
	private TextView			txt_title;

	private TextView			btn_next;

	/**
	 * Taken from the isEdit intent extra, 0 when absent; when 0 and the diary already has a server
	 * id, discarding a draft deletes it on the server.
	 */
	private int					isEdit;

	/**
	 * Step fragments are created on first use and then reused, so their input survives moving back
	 * and forth between steps.
	 */
	private SpartaFirstFragment	firstFragment;

	private SpartaSecondFragment	secondFragment;

	private SpartaThirdFragment		thirdFragment;

	private SpartaFourthFragment	fourthFragment;

	private SpartaFifthFragment		fifthFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sparta);
		initView();

	}

	private void initView() {
		// An entity passed as the edit extra reopens an existing diary; otherwise a blank one is
		// started.
		spartaDiary = (SpartaDiaryEntity) getIntent().getSerializableExtra("edit");
		isEdit = getIntent().getIntExtra("isEdit", 0);
		if (spartaDiary == null) {
			spartaDiary = new SpartaDiaryEntity();
		}
		// Views are looked up before setFragment, which writes to the title and button views.
		layout_title_bar = findViewById(R.id.layout_title_bar);
		txt_title = (TextView) findViewById(R.id.txt_title);
		setOnClickListener(R.id.btn_next);
		setOnClickListener(R.id.iv_title_cancel);
		setOnClickListener(R.id.iv_title_back);
		btn_next = (TextView) findViewById(R.id.btn_next);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_cancel = (ImageView) findViewById(R.id.iv_title_cancel);
		setFragment(SPARTA_FIRST, -1);

		DaoSession daoSession = CheckInApp.getDaoSession(this);
		dao = daoSession.getDiary_VideoDao();
	}
	
	/**
	 * Switches to step index and restyles the title bar: cancel shows only on step 1, back on
	 * steps 2 to 5, and next is hidden on step 4. direction is passed to replaceContent; callers
	 * use -1 for the initial show, 0 going forward and 1 going back. Asking for the current step
	 * does nothing, and an index outside 1 to 5 only updates mCurFragmentIndex.
	 */
	public void setFragment(int index, int direction){
		
		if (mCurFragmentIndex != index) {
			BaseFragment fragment = null;
			switch (index) {
			case SPARTA_FIRST:
				if (firstFragment == null) {
					firstFragment = new SpartaFirstFragment();
				}
				fragment = firstFragment;
				// Only step 1 resets the button label here; steps 3 and 4 change it in
				// checkFragmentIndex.
				btn_next.setText("下一步");
				txt_title.setText("课程信息");
				iv_title_cancel.setVisibility(View.VISIBLE);
				iv_title_back.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				break;
			case SPARTA_SECOND:
				if (secondFragment == null) {
					secondFragment = new SpartaSecondFragment();
				}
				fragment = secondFragment;
				txt_title.setText("课程环节");
				iv_title_cancel.setVisibility(View.GONE);
				iv_title_back.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				break;
			case SPARTA_THIRD:
				if (thirdFragment == null) {
					thirdFragment = new SpartaThirdFragment();
				}
				fragment = thirdFragment;
				txt_title.setText("学员点评");
				iv_title_cancel.setVisibility(View.GONE);
				iv_title_back.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				break;
			case SPARTA_FOURTH:
				if (fourthFragment == null) {
					fourthFragment = new SpartaFourthFragment();
				}
				fragment = fourthFragment;
				txt_title.setText("课程小结");
				iv_title_cancel.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				iv_title_back.setVisibility(View.VISIBLE);
				
				break;
			case SPARTA_FIFTH:
				if (fifthFragment == null) {
					fifthFragment = new SpartaFifthFragment();
				}
				fragment = fifthFragment;
				txt_title.setText("日记预览");
				iv_title_cancel.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				iv_title_back.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			mCurFragmentIndex = index;
			if (fragment != null) {
				replaceContent(fragment, R.id.fragment_content, direction);
			}
		
		}
		
	}

	public void changeTitleEnabled(boolean enabled) {
		btn_next.setEnabled(enabled);
	}

	/**
	 * Drops reviews whose comment is null or only whitespace, so getCommentMember sends only
	 * members with a comment. Removing through the iterator edits the list in place without a
	 * concurrent modification error.
	 */
	private void clearNull() {
		if (spartaDiary.commentMemberList != null) {
			Iterator<SpartaDiaryReviewEntity> iterator = spartaDiary.commentMemberList.iterator();
			while (iterator.hasNext()) {
				SpartaDiaryReviewEntity next = iterator.next();
				if (next.comment == null || "".equals(next.comment.trim())) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void onSuccess(final Object obj, final int reqType) {
		if (isFail(obj)) {
			uploadWindow.dismiss();
			return;
		}
		if (reqType == 10108) {
			SpartaDiaryResp resp = (SpartaDiaryResp) obj;
			spartaDiary.spartaUrl = resp.spartaUrl;
			upLoadPic(resp.keys, resp.uptoken, reqType);
		} else if (reqType == 10114) {
			finish();
		} else if (reqType == 10111) {
			SpartaDiaryDetailResp resp = (SpartaDiaryDetailResp) obj;
			// Local processes are matched to server ones by processId, which upLoadPic stamps onto
			// each local process from the save response.
			for (SpartaDiaryCourseResp resp2 : resp.processList) {
				for (SpartaDiaryCourseEntity entity : spartaDiary.processList) {
					if (resp2.id == entity.processId) {
						// Type 1 is a video process, whose media sits in the first photo entry;
						// its local Diary_Video row gets the server path and videoOperation is
						// reset to 0.
						if (resp2.type == 1) {
							entity.photoList.get(0).videoImgFileName = resp2.videoImageUrl;
							entity.photoList.get(0).videoFileName = resp2.videoUrl;
							Diary_Video video = dao.getEntityByLocalName(entity.photoList.get(0).videoLocalName);
							video.set_server_path(resp2.videoUrl);
							dao.update(video);
							entity.videoOperation = 0;
						} else {
							// Image URLs are copied by position, so the server list must be in
							// photoList order and no longer than it.
							for (int j = 0; j < resp2.imageList.size(); j++) {
								entity.photoList.get(j).imageUrl = resp2.imageList.get(j);
							}
						}
					}
				}
			}
		} else if (10112 == reqType) {
			ShareContentItemEntity resp = (ShareContentItemEntity) obj;
			Intent intent = new Intent(this, ShareSelectActivity.class);
			intent.putExtra("shareContent", resp);
			intent.putExtra("diaryID", spartaDiary.diaryProId);
			intent.putExtra("diary_type", 1);
			// Request 101 is handled in onActivityResult.
			startActivityForResult(intent, 101);
			RopUtils.showInAnim(this);
		} else if (10110 == reqType) {
			SpartaDiaryResp resp = (SpartaDiaryResp) obj;
			spartaDiary.spartaUrl = resp.spartaUrl;
			upLoadPic(resp.keys, resp.uptoken, reqType);
		}
		super.onSuccess(obj, reqType);
	}
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_next:
			if (!checkFragmentIndex(0)) {
				setFragment(mCurFragmentIndex + 1, 0);
			}
			break;
		case R.id.iv_title_cancel:
			// firstFragment is set by this point, because cancel is visible only on step 1, which
			// initView shows first.
			firstFragment.hideKeyboard();
			if (hasDraft()) {
				window = BasePopupWindow.getWindow(SpartaDiaryActivity.this, 1, R.array.pop_content_newdiarydraft,
						R.array.pop_drawable_newdiarydraft, R.array.pop_trate_drawable1, null);
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				finish();
				RopUtils.showOutAnim(this);
			}

			break;
		case R.id.iv_title_back:
			if (!checkFragmentIndex(1)) {
				setFragment(mCurFragmentIndex - 1, 1);
			}
			break;

		}
	}

	

	/**
	 * Runs the current step's leaving checks and returns true to block navigation. Every step
	 * except the preview hides its keyboard. Going forward, step 1 needs a chosen team and step 2
	 * needs secondFragment.nextStep() to accept plus at least one process; leaving step 3 either
	 * way drops blank reviews; step 3 forward and step 4 back set the next label. On step 5,
	 * forward opens the finish popup instead of moving, while back first requests the diary
	 * details.
	 */
	private boolean checkFragmentIndex(int index) {
		switch (mCurFragmentIndex) {
		case SPARTA_FIRST:
			firstFragment.hideKeyboard();
			if (index == 0) {
				if (spartaDiary.team == null) {
					showToast("请先选择班级");
					return true;
				}
				onEvent(StatisticKey.EVENT_DIARY_PRO_CLASS_INFO_NEXT);
			}
			break;
		case SPARTA_SECOND:
			secondFragment.hideKeyboard();
			if (index == 0) {
				// Even when nextStep accepts, a diary with no processes stops here with a toast.
				if (secondFragment.nextStep()) {
					if(spartaDiary.processList.size()==0){
						
						showToast("这堂课的照片或视频都没有哦 ~");
						return true;
					}
					onEvent(StatisticKey.EVENT_DIARY_PRO_CLASS_SHOW_NEXT);
					return false;
				} else {
					return true;
				}
			}
			break;
		case SPARTA_THIRD:
			thirdFragment.hideKeyboard();
			// Runs in both directions, so blank reviews are removed even when going back.
			clearNull();
			if (index == 0) {
				onEvent(StatisticKey.EVENT_DIARY_PRO_STUDENT_NEXT);
				btn_next.setText("完成");
			}

			break;
		case SPARTA_FOURTH:
			fourthFragment.hideKeyboard();
			if(index == 1){
				btn_next.setText("下一步");
			}
			break;
		case SPARTA_FIFTH:
			if(index == 0){
				// Returns true in this branch: there is no step after the preview, and the popup's
				// choice is handled in onTreatClick under class 2.
				window = BasePopupWindow.getWindow(SpartaDiaryActivity.this, 2, R.array.pop_content_newdiary, R.array.pop_drawable_newdiary, R.array.pop_trate_drawable1);
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
				return true;
			}
			// The 10111 reply copies uploaded file names into the local processes before the user
			// edits them again, so getEditProcessList and upLoadPic treat those photos as already
			// uploaded.
			getDiaryDetail();
			break;
		}
		return false;
	}

	



	/**
	 * Sends request 10112 with the chosen saveType and the diary's diaryProId; the reply is share
	 * content passed on to ShareSelectActivity.
	 */
	private void changeDiaryType(int type) {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("diaryProId", spartaDiary.diaryProId);
		mParams.put("saveType", type);
		sendRequest(10112, mParams, false);
	}

	/**
	 * Request 10111; the reply is applied in onSuccess.
	 */
	private void getDiaryDetail() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("diaryProId", spartaDiary.diaryProId);
		sendRequest(10111, mParams, false);
	}

	/**
	 * Serializes each review as member id plus comment into a CommentMemberList JSON string; the
	 * list must not be null, which putData checks before calling.
	 */
	public String getCommentMember() {
		CommentMemberList entity = new CommentMemberList();
		for (SpartaDiaryReviewEntity spartaDiaryReviewEntity : spartaDiary.commentMemberList) {
			SpartaCommentMemberEntity commentMemberEntity = new SpartaCommentMemberEntity();
			commentMemberEntity.memberId = spartaDiaryReviewEntity.member.memberId;
			commentMemberEntity.comment = spartaDiaryReviewEntity.comment;
			entity.commentMemberList.add(commentMemberEntity);
		}
		return JSON.toJSONString(entity);
	}

	/**
	 * 修改日记上传
	 */
	public String getEditProcessList() {
		// Like getProcessList but for a diary already on the server: each entry also carries its
		// processId and, for photo processes, deleteFileNames, the comma-joined server URLs of
		// photos the user removed.
		EditProcessList editProcessList = new EditProcessList();
		for (SpartaDiaryCourseEntity spartaDiaryCourseEntity : spartaDiary.processList) {
			EditSpartaCommentsItemEntity spartaCommentsItemEntity = new EditSpartaCommentsItemEntity();

			spartaCommentsItemEntity.processTitle = spartaDiaryCourseEntity.processTitle;
			spartaCommentsItemEntity.processComment = spartaDiaryCourseEntity.processComment;
			spartaCommentsItemEntity.processOrder = spartaDiaryCourseEntity.processOrder;
			spartaCommentsItemEntity.processId = spartaDiaryCourseEntity.processId;
			spartaCommentsItemEntity.processType = spartaDiaryCourseEntity.processType;
			// Any type other than 1 is sent as photo type 0. imageExtFileName lists, comma-joined,
			// the extensions after the last dot of photos not yet uploaded (null imageUrl): photos
			// a.jpg and b.png plus one already uploaded give jpg,png.
			if (spartaDiaryCourseEntity.processType != 1) {
				StringBuffer buffer = new StringBuffer();
				spartaCommentsItemEntity.processType = 0;
				for (SimpleCommentEntity simpleCommentEntity : spartaDiaryCourseEntity.photoList) {
					if (simpleCommentEntity.imageUrl == null) {
						buffer.append(simpleCommentEntity.imageExtFileName.substring(simpleCommentEntity.imageExtFileName.lastIndexOf(".") + 1) + ",");
					}
				}
				// Only the last comma is trailing, so removing it leaves a plain list; an empty
				// buffer gives -1 and stays empty.
				int index = buffer.lastIndexOf(",");
				if (index > 0) {
					buffer.deleteCharAt(index);
				}
				spartaCommentsItemEntity.imageExtFileName = buffer.toString();

				buffer.setLength(0);
				// deleteFileNames stays unset when the process has no removed-photo list; removed
				// photos without a server URL were never uploaded and are left out.
				if (spartaDiaryCourseEntity.delPhotoList != null) {
					for (SimpleCommentEntity simpleCommentEntity : spartaDiaryCourseEntity.delPhotoList) {
						if (simpleCommentEntity.imageUrl != null) {
							buffer.append(simpleCommentEntity.imageUrl + ",");
						}
					}
					index = buffer.lastIndexOf(",");
					if (index > 0) {
						buffer.deleteCharAt(index);
					}
					spartaCommentsItemEntity.deleteFileNames = buffer.toString();
				}
			} else {
				// A video process keeps its video in the first photo entry. videoFileName is cut
				// to the part after the last slash and the thumbnail name to its extension, so
				// /x/y/v.mp4 gives v.mp4 and t.jpg gives jpg; a missing or empty watermark is sent
				// as default.
				SimpleCommentEntity e = spartaDiaryCourseEntity.photoList.get(0);
				spartaCommentsItemEntity.videoExtFileName = e.videoExtFileName;
				spartaCommentsItemEntity.duration = e.duration;
				if(e.videoFileName != null){
				spartaCommentsItemEntity.videoFileName = e.videoFileName.substring(e.videoFileName.lastIndexOf("/") + 1);
				}
				if(e.videoImgFileName != null){
				spartaCommentsItemEntity.imageExtFileName = e.videoImgFileName.substring(e.videoImgFileName.lastIndexOf(".") + 1);
				}
				spartaCommentsItemEntity.videoTitle = e.videoTitle;
				spartaCommentsItemEntity.waterMarkImageUrl = e.waterMarkImageUrl;
				if (spartaCommentsItemEntity.waterMarkImageUrl == null || "".equals(spartaCommentsItemEntity.waterMarkImageUrl)) {
					spartaCommentsItemEntity.waterMarkImageUrl = "default";
				}

			}
			editProcessList.processList.add(spartaCommentsItemEntity);
		}

		return JSON.toJSONString(editProcessList);
	}
	
	
	
	/**
	 * 新日记上传
	 */
	public String getProcessList() {
		// Builds the process list for a diary not yet on the server, without processId or deletion
		// list; upLoadPic later pairs the response's key lists with processList by position.
		ProcessList entity = new ProcessList();
		for (SpartaDiaryCourseEntity spartaDiaryCourseEntity : spartaDiary.processList) {
			SpartaCommentsItemEntity spartaCommentsItemEntity = new SpartaCommentsItemEntity();
			StringBuffer buffer = new StringBuffer();
			spartaCommentsItemEntity.processTitle = spartaDiaryCourseEntity.processTitle;
			spartaCommentsItemEntity.processComment = spartaDiaryCourseEntity.processComment;
			spartaCommentsItemEntity.processOrder = spartaDiaryCourseEntity.processOrder;
			spartaCommentsItemEntity.processType = spartaDiaryCourseEntity.processType;
			// Same photo and video rules as in getEditProcessList.
			if (spartaDiaryCourseEntity.processType != 1) {
				spartaCommentsItemEntity.processType = 0;
				for (SimpleCommentEntity simpleCommentEntity : spartaDiaryCourseEntity.photoList) {
					if (simpleCommentEntity.imageUrl == null) {
						buffer.append(simpleCommentEntity.imageExtFileName.substring(simpleCommentEntity.imageExtFileName.lastIndexOf(".") + 1) + ",");

					}
				}
				int index = buffer.lastIndexOf(",");
				if (index > 0) {
					buffer.deleteCharAt(index);
				}
				spartaCommentsItemEntity.imageExtFileName = buffer.toString();
			} else {
				SimpleCommentEntity e = spartaDiaryCourseEntity.photoList.get(0);
				spartaCommentsItemEntity.videoExtFileName = e.videoExtFileName;
				spartaCommentsItemEntity.duration = e.duration;
				
				if(e.videoFileName != null){
				spartaCommentsItemEntity.videoFileName = e.videoFileName.substring(e.videoFileName.lastIndexOf("/") + 1);
				}
				if(e.videoImgFileName != null){
				spartaCommentsItemEntity.imageExtFileName = e.videoImgFileName.substring(e.videoImgFileName.lastIndexOf(".") + 1);
				}
				spartaCommentsItemEntity.videoTitle = e.videoTitle;
				spartaCommentsItemEntity.waterMarkImageUrl = e.waterMarkImageUrl;
				if (spartaCommentsItemEntity.waterMarkImageUrl == null || "".equals(spartaCommentsItemEntity.waterMarkImageUrl)) {
					spartaCommentsItemEntity.waterMarkImageUrl = "default";
				}
			}
			entity.processList.add(spartaCommentsItemEntity);
		}
		return JSON.toJSONString(entity);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				this.setResult(RESULT_OK);
				finish();
				RopUtils.showOutAnim(this);
			} else if (resultCode == 1) {
				spartaDiary = new SpartaDiaryEntity();
				firstFragment = new SpartaFirstFragment();
				fourthFragment = new SpartaFourthFragment();
				setFragment(SPARTA_FIRST, -1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		if (mCurFragmentIndex > 1) {
			if (!checkFragmentIndex(1)) {
				setFragment(mCurFragmentIndex - 1, 1);
			}
		} else {
			if (hasDraft()) {
				window = BasePopupWindow.getWindow(SpartaDiaryActivity.this, 1, R.array.pop_content_newdiarydraft,
						R.array.pop_drawable_newdiarydraft, R.array.pop_trate_drawable1);
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				finish();
				RopUtils.showOutAnim(this);
			}
		}

	}

	/**
	 * A diary counts as worth saving once a team is chosen; since saving is offered only from the
	 * popup this gates, putData can dereference spartaDiary.team.
	 */
	private boolean hasDraft() {
		return spartaDiary.team != null;
	}

	@Override
	public void onTreatClick(int cls, int indx) {
		switch (cls) {
		case 1:
			switch (indx) {
			case 1:
				onEvent(StatisticKey.EVENT_DIARY_PRO_CLASS_INFO_SAVE);
				// The upload window must exist before the save request, because onSuccess and
				// upLoadPic report into it.
				initDialog();
				if (spartaDiary.diaryProId != 0) {
					// With save_type 0 the activity finishes after the save instead of moving to
					// the preview.
					save_type = 0;
					updataDiaryDraft();
				} else {
					saveDiaryDraft();
				}
				break;
			case 2:
				if (isEdit == 0 && spartaDiary.diaryProId != 0) {
					deleteDiary();
				} else {
					onEvent(StatisticKey.EVENT_DIARY_PRO_CLASS_INFO_DROP);
					finish();
					RopUtils.showOutAnim(this);
				}
				break;
			case 11:
				window.miss();
				return;
			default:
				break;
			}
			break;
		case 2:

			switch (indx) {
			case 1:
				changeDiaryType(0);
				break;
			case 2:
				changeDiaryType(1);
				break;
			case 11:
				window.miss();
				return;

			default:
				break;
			}
			onEvent(StatisticKey.EVENT_DIARY_PRO_FINISH);
			break;
		}

		window.dismiss();
	}

	/**
	 * Adds the fields shared by new and updated saves to mParams, so initParam must run first.
	 * saveType is 2 here; the review, progress, best and check fields are sent only when set, and
	 * coordinates are sent as strings.
	 */
	private void putData() {
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("longitude", mApp.getLongitude() + "");
		mParams.put("latitude", mApp.getLatitude() + "");
		mParams.put("teamId", spartaDiary.team.teamId);
		mParams.put("comment", spartaDiary.comment);
		mParams.put("address", spartaDiary.address);
		mParams.put("sportName", spartaDiary.sportName);
		mParams.put("saveType", 2);
		if(spartaDiary.commentMemberList!=null){			
			mParams.put("commentMemberList", getCommentMember());
		}
		if (spartaDiary.progressMember != null) {
			mParams.put("progressMemberId", spartaDiary.progressMember.memberId);
		}
		if (spartaDiary.bestMember != null) {
			mParams.put("bestMemberId", spartaDiary.bestMember.memberId);
		}
		if (spartaDiary.teamCheck != null) {
			mParams.put("teamCheckId", spartaDiary.teamCheck.teamCheckId);
			mParams.put("diaryTime", spartaDiary.teamCheck.createTime);
		}
	}

	/**
	 * Request 10114; onSuccess finishes the activity when it succeeds.
	 */
	private void deleteDiary() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("diaryProId", spartaDiary.diaryProId);
		sendRequest(10114, mParams, false);
	}

	/**
	 * Saves a new diary (10108); onSuccess then starts uploading its files.
	 */
	private void saveDiaryDraft() {
		initParam();
		putData();
		mParams.put("processList", getProcessList());
		sendRequest(10108, mParams, false);
	}

	/**
	 * Saves changes to an existing diary (10110), identified by diaryProId.
	 */
	private void updataDiaryDraft() {
		initParam();
		putData();
		mParams.put("processList", getEditProcessList());
		mParams.put("diaryProId", spartaDiary.diaryProId);
		sendRequest(10110, mParams, false);
	}

	/**
	 * Decodes srcPath scaled down, then recompresses it. The first decode reads only the
	 * dimensions; the sample size is the integer ratio of the width to 480 for landscape or of the
	 * height to 800 for portrait. A 3264x2448 photo gives 3264/480 = 6, a 2448x3264 one 3264/800 =
	 * 4; smaller images use 1.
	 */
	private Bitmap getimage(final String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap1);
	}

	/**
	 * Lowers JPEG quality in steps of 10 from 100 until the encoding is at most 100 KB in whole
	 * kilobytes or quality reaches 0, then decodes that encoding into a new Bitmap. A 350 KB
	 * encoding at 100 is retried at 90, 80 and so on until it fits.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100 && options > 0) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * Shows the upload progress window at the bottom centre; upLoadPic later sets its maximum and
	 * putImage its progress.
	 */
	public void initDialog() {
		uploadWindow = UploadPopupWindow.getWindow(this);
		uploadWindow.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Pairs each key issued for a process with a local file and starts the sequential upload.
	 * keys.get(i) belongs to spartaDiary.processList.get(i), whose processId is set from it. For a
	 * video entry, a key containing .jpg gets a compressed copy of the thumbnail and any other key
	 * the video file, and start is not advanced, so every key of that process maps to the same
	 * entry. Photos already carrying an imageUrl are skipped, and each key takes the next
	 * unuploaded photo after the previous match.
	 */
	public void upLoadPic(ArrayList<ProcessResp> keys, String uptoken, int reqType) {
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		if (this.uptoken == null) {
			this.uptoken = uptoken;
		}

		mImages = new ArrayList<Image>();
		mImageCount = 0;
		mImageDone = 0;

		for (int i = 0; i < keys.size(); i++) {
			// photos already matched to a key are skipped for the next key
			int start = 0;
			ProcessResp processResp = keys.get(i);
			mImageCount += processResp.keyList.size();
			for (String url : processResp.keyList) {
				// 多张图片，可能穿插视频
				for (int j = start; j < spartaDiary.processList.get(i).photoList.size(); j++) {
					SpartaDiaryCourseEntity spartaDiaryCourseEntity = spartaDiary.processList.get(i);
					spartaDiaryCourseEntity.processId = processResp.processId;
					SimpleCommentEntity simpleCommentEntity = spartaDiaryCourseEntity.photoList.get(j);
					String savePath;
					if (simpleCommentEntity.videoLocalName != null) {
							if (url.indexOf(".jpg") != -1) {
								savePath = getImageSavePath(simpleCommentEntity.videoImgFileName);
							} else {
								savePath = simpleCommentEntity.videoLocalName;
							}
						} else 
					if (simpleCommentEntity.imageExtFileName != null && !simpleCommentEntity.imageExtFileName.equals("")) {
							if (simpleCommentEntity.imageUrl != null) {
								continue;
							}
							savePath = getImageSavePath(simpleCommentEntity.imageExtFileName);

							start = j + 1;
						

					} else {
						continue;
					}
					// Each key yields at most one upload; break moves on to the next key.
					mImages.add(new Image(url, savePath));
					break;
				}
			}
		}
		// With no keys the save is already complete and ends the same way as onComplete.
		if (mImageCount != 0) {
			uploadWindow.setMax(mImageCount);
			checkPutFinish();
		} else {
			uploadWindow.dismiss();
			showToast("保存成功");
			if (save_type == SAVE_DIARY_DRAFT) {

				setFragment(SPARTA_FIFTH, 0);
			} else {
				this.setResult(RESULT_OK);
				finish();
				RopUtils.showOutAnim(this);
			}
		}
	}

	/**
	 * Writes a scaled, compressed copy of the image at savePath to a timestamp-named JPEG under
	 * the garremex folder of external storage and returns its path. When
	 * RopUtils.readPictureDegree returns a positive angle the copy is written through
	 * rotaingImageView with that angle, otherwise saved unchanged. The bitmap is recycled once
	 * written; putImage and the cancel choice in failPut delete the copy later.
	 */
	private String getImageSavePath(String savePath) {
		int angle = RopUtils.readPictureDegree(savePath);
		Bitmap bitmap = getimage(savePath);
		String s = Environment.getExternalStorageDirectory() + File.separator + "garremex" + File.separator + System.currentTimeMillis()
				+ ".jpg";
		if (angle > 0) {
			RopUtils.rotaingImageView(s, bitmap, Bitmap.CompressFormat.JPEG, angle);
		} else {
			RopUtils.saveBitmap(s, bitmap, Bitmap.CompressFormat.JPEG);
		}
		bitmap.recycle();
		return s;
	}

	/**
	 * Asks whether to keep going after a failed upload; the dialog ignores back and outside
	 * touches, so one of its buttons must be chosen. Retrying restarts from the queue head, which
	 * is the failed file, since putImage removes entries only on success.
	 */
	private void failPut() {
		showToast("图片上传失败");
		dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("网络不给力啊，日记还没全部上传，要继续吗？")
				.setPositiveButton("上传", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface arg0, final int arg1) {
						checkPutFinish();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface arg0, final int arg1) {
						// Paths containing mp4 are kept, since a video is uploaded from its own
						// local file rather than a copy.
						for (Image image : mImages) {
							if (image.savePath.indexOf("mp4") == -1) {
								RopUtils.DeleteFile(new File(image.savePath));
							}
						}
						uploadWindow.dismiss();
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Uploads the queue head if any; each successful upload calls this again, so files go up one
	 * at a time. An empty queue does nothing here.
	 */
	private void checkPutFinish() {
		if (!mImages.isEmpty()) {
			final Image image = mImages.get(0);
			putImage(image);
		}
	}

	/**
	 * Uploads one file under its key with the stored token. A null info or response counts as
	 * failure and opens the retry dialog; otherwise the entry is removed, the next upload starts,
	 * and the temporary copy is deleted unless its path contains mp4. Progress is updated after
	 * every callback, failures included.
	 */
	private void putImage(final Image image) {
		uploadManager.put(image.savePath, image.url, uptoken, new UpCompletionHandler() {

			@Override
			public void complete(final String key, final ResponseInfo info, final JSONObject response) {
				if (info == null || response == null) {
					ILog.d("上传失败....");
					failPut();
				} else {
					ILog.d("上传成功....");
					mImageDone++;
					mImages.remove(image);
					checkPutFinish();
					if (image.savePath.indexOf("mp4") == -1) {
						RopUtils.DeleteFile(new File(image.savePath));
					}
				}
				uploadWindow.setProgress(mImageDone);
			}
		}, null);
	}

	@Override
	public void onComplete() {
		cancelDialog();
		showToast("保存成功");
		if (save_type == SAVE_DIARY_DRAFT) {

			setFragment(SPARTA_FIFTH, 0);
		} else {
			this.setResult(RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
		}
	}

	/**
	 * Null-checked because the upload window exists only after initDialog.
	 */
	public void cancelDialog() {
		if (uploadWindow != null) {
			uploadWindow.dismiss();
		}
	}
}
