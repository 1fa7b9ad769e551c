/*
 * Shows one diary in a WebView loaded from the url extra, while a separate request keyed by the
 * diaryId extra fetches share data and, in "diary" mode, the fields needed to rebuild the diary
 * for editing. The More button stays disabled until onSuccess handles a successful detail
 * response, so share content (and in "diary" mode the rebuilt diary) is set before any popup item
 * reads it. treatClickEvent opens a popup menu chosen by the type and saveType extras, and
 * onTreatClick acts on the picked item: edit, share to one of four platforms, confirm deletion, or
 * switch menus. A confirmed delete sends a third request whose successful result closes the
 * screen.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseResp;
import com.garremex.checkin.model.diary.pro.SpartaDiaryDetailResp;
import com.garremex.checkin.model.diary.pro.SpartaDiaryEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryReviewEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryReviewResp;
import com.garremex.checkin.model.team.CheckHistoryEntity;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.BasePopupWindow;

import java.util.ArrayList;

public class SpartaDiaryDetailActivity extends XBaseActivity implements BasePopupWindow.PopTreatClick {

	private WebView web;
	private ImageView mMoreBtn;
	/**
	 * Filled from either detail response; every share item in onTreatClick reads its fields.
	 */
	private ShareContentItemEntity shareContent;
	private TextView mTxtTitle;
	/**
	 * The popup currently shown; each new menu replaces this reference, and onTreatClick dismisses
	 * or hides whatever it points to.
	 */
	private BasePopupWindow window;
	private String diaryId;
	private String url;
	private ProgressBar probar;
	/**
	 * The "type" extra: "diary" selects the editable-diary flow with its request and menus, and
	 * any other value selects the recommended-diary flow.
	 */
	private String mType;

	private int tabIndex;
	/**
	 * Passed as the type argument of showShare; every assignment shown sets it to 1.
	 */
	private int type;

	/**
	 * Popup keys handed to getWindow and returned as the id in onTreatClick, telling which menu a
	 * tapped item belongs to.
	 */
	private static final int DIARY_MORE = 1;
	private static final int SHARE_DIARY = 2;
	private static final int DELETE_DIARY = 3;
	private static final int DIARY_MORE_DRAFT = 4;
	/**
	 * Built only from a 10111 response and passed to the editor as the "edit" extra.
	 */
	private SpartaDiaryEntity spartaDiary;
	/**
	 * A value of 2 marks a draft and selects the draft menu instead of the normal More menu.
	 */
	private int saveType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sparta_diary_detail);
		initView();
	}

	private void initView() {
		diaryId = getIntent().getStringExtra("diaryId");
		url = getIntent().getStringExtra("url");
		mType = getIntent().getStringExtra("type");
		tabIndex = getIntent().getIntExtra("tabIndex", 0);
		saveType = getIntent().getIntExtra("saveType", 0);

		probar = (ProgressBar) findViewById(R.id.probar);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// The page loads on its own; the detail request below only feeds the menus, not the
		// displayed content.
		web.loadUrl(url);

		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);

		web.setWebViewClient(new MyWebViewClient());

		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_more);

		mMoreBtn = (ImageView) findViewById(R.id.btn_more);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);

		// Enabled again only in onSuccess, so no menu can be opened before shareContent is set.
		mMoreBtn.setEnabled(false);

		if (mType.equals("diary")) {
			mTxtTitle.setText("日记详情");
			type = 1;
			mMoreBtn.setImageResource(R.drawable.btn_more_selector);
			getDiaryDetail();
		} else {
			mTxtTitle.setText("编辑推荐");
			type = 1;
			mMoreBtn.setImageResource(R.drawable.btn_share_selector);
			getResommendDiaryDetail();
		}
	}

	/**
	 * 获取日记详情
	 */
	private void getDiaryDetail() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("diaryProId", diaryId);
		// Request code 10111 routes the response to the first branch of onSuccess, which rebuilds
		// the diary entity.
		sendRequest(10111, mParams, false);
	}

	/**
	 * 获取编辑推荐日记详情
	 */
	private void getResommendDiaryDetail() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("diaryProId", diaryId);
		// Code 10116 is handled in onSuccess by only storing share content; no diary entity is
		// built, so editing stays unavailable.
		sendRequest(10116, mParams, false);
	}

	/**
	 * 删除日记
	 */
	private void deleteDiary() {
		initParam();
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("diaryProId", diaryId);
		// Code 10114; onSuccess closes the screen only when the response flag is 0.
		sendRequest(10114, mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (!isFail(obj)) {
			if (reqType == 10111) {
				SpartaDiaryDetailResp resp = (SpartaDiaryDetailResp) obj;
				mMoreBtn.setEnabled(true);
				shareContent = resp.shareContent;

				spartaDiary = new SpartaDiaryEntity();
				spartaDiary.diaryProId = resp.diaryProId;
				spartaDiary.address = resp.address;
				spartaDiary.bestMember = resp.bestMember;
				spartaDiary.comment = resp.comment;
				spartaDiary.team = resp.team;
				// A missing team check leaves spartaDiary.teamCheck unset rather than creating an
				// empty history entry.
				if (resp.teamCheck != null) {
					CheckHistoryEntity checkHistoryEntity = new CheckHistoryEntity();
					checkHistoryEntity.teamCheckId = resp.teamCheck.id;
					checkHistoryEntity.createTime = resp.teamCheck.createTime;
					spartaDiary.teamCheck = checkHistoryEntity;
				}
				spartaDiary.progressMember = resp.progressMember;
				spartaDiary.sportName = resp.sportName;
				spartaDiary.commentMemberList = new ArrayList<SpartaDiaryReviewEntity>();
				// Each special member review becomes a comment entry pairing a minimal member (id,
				// name, avatar) with the review text.
				for (SpartaDiaryReviewResp review : resp.specialMemberList) {
					spartaDiary.commentMemberList.add(new SpartaDiaryReviewEntity(new SimpleMemberEntity(
							review.memberId, review.memberName, review.avatarUrl), review.content));
				}
				spartaDiary.processList = new ArrayList<SpartaDiaryCourseEntity>();
				SpartaDiaryCourseEntity course;
				for (SpartaDiaryCourseResp courseResp : resp.processList) {
					ArrayList<SimpleCommentEntity> course_files = new ArrayList<SimpleCommentEntity>();
					// type 0: photo course, otherwise a video course
					if (courseResp.type == 0) {
						for (String fileName : courseResp.imageList) {
							course_files.add(new SimpleCommentEntity(fileName));
						}
					} else {
						SimpleCommentEntity file = new SimpleCommentEntity();
						file.videoFileName = courseResp.videoUrl;
						file.videoImgFileName = courseResp.videoImageUrl;
						course_files.add(file);
					}
					course = new SpartaDiaryCourseEntity(courseResp.id, courseResp.title, courseResp.content,
							course_files, courseResp.type);
					// Inserting at index 0 reverses the server order: a response list A, B, C ends
					// up as C, B, A.
					spartaDiary.processList.add(0, course);
				}
			} else if (reqType == 10116) {
				SpartaDiaryDetailResp resp = (SpartaDiaryDetailResp) obj;
				mMoreBtn.setEnabled(true);
				shareContent = resp.shareContent;
			} else if (reqType == 10114) {
				SimpleResp entity = (SimpleResp) obj;
				// Any nonzero flag is ignored, leaving the screen open with no message.
				if (entity.flag == 0) {
					showToast("删除成功");
					setResult(RESULT_OK);
					finish();
					RopUtils.showOutAnim(this);
				}
			}
		}

	}

	@Override
	public void treatClickEvent(int rid) {
		super.treatClickEvent(rid);
		switch (rid) {
		case R.id.btn_back:
			// Returns RESULT_OK when opened with a nonzero tabIndex, otherwise result code 0, so
			// the caller can tell which tab launched it.
			if (tabIndex != 0) {
				setResult(RESULT_OK);
			} else {
				setResult(0);
			}
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.btn_more:
			// Diary mode shows an edit menu, using the draft variant when saveType is 2; other
			// modes go straight to the share menu.
			if (mType.equals("diary")) {
				// saveType 2: draft
				if(saveType == 2){
					window = BasePopupWindow.getWindow(this, DIARY_MORE_DRAFT,
							R.array.pop_content_editdiary_draft, R.array.pop_drawable_editdiary_draft, R.array.pop_trate_drawable1,
							null);
				}else{
					window = BasePopupWindow.getWindow(this, DIARY_MORE,
							R.array.pop_content_editdiary_video, R.array.pop_drawable_editdiary_video, R.array.pop_trate_drawable1,
							null);
				}
				// Every popup here is shown at the bottom-centre relative to the title bar view.
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				window = BasePopupWindow.getWindow(this, SHARE_DIARY,
						R.array.pop_content_sharediary, R.array.pop_drawable_sharediary, R.array.pop_trate_drawable1,
						null);
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

			break;

		default:
			break;
		}

	}

	/**
	 * 加载进度
	 * 
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The progress bar is hidden as soon as a page starts loading, not when it finishes.
			probar.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every navigation inside this WebView
			// instead of an external browser.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onTreatClick(int id, int position) {
		// Cases that return leave the popup as it is or replace it themselves; cases that break
		// fall through to the final dismiss.
		switch (id) {
		case DIARY_MORE:
			switch (position) {
			case 1:
				// Opens the editor with the rebuilt diary in edit mode and closes this screen.
				Intent intent = new Intent(SpartaDiaryDetailActivity.this, SpartaDiaryActivity.class);
				intent.putExtra("edit", spartaDiary);
				intent.putExtra("isEdit", 1);
				startActivity(intent);
				finish();
				RopUtils.showInAnim(this);
				break;
			case 2:
				if (!mType.equals("diary")) {
					type = 1;
				} else {
					window.dismiss();
				}
				// Replaces the More menu with the share menu; its item 11 reopens the More menu
				// through treatClickEvent.
				window = BasePopupWindow.getWindow(this, SHARE_DIARY,
						R.array.pop_content_sharediary, R.array.pop_drawable_sharediary, R.array.pop_trate_drawable3,
						null);
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				return;
			case 3:
				window.dismiss();
				window = BasePopupWindow.getWindow(this, DELETE_DIARY, R.array.pop_trate_drawable2, "确定删除日记？");
				window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			case 11:
				window.miss();
				return;
			}
			break;
		case SHARE_DIARY:

			switch (position) {
			case 1:
				// Each platform gets the same share fields, with the share url suffixed by a
				// platform tag so visits can be told apart.
				showShare(diaryId, shareContent.title, shareContent.titleUrl, shareContent.text, shareContent.url
						+ "weixincircle", shareContent.imagePath, type, this, SHARE_MEDIA.WEIXIN_CIRCLE, 1);
				break;
			case 2:
				showShare(diaryId, shareContent.title, shareContent.titleUrl, shareContent.text, shareContent.url
						+ "weixin", shareContent.imagePath, type, this, SHARE_MEDIA.WEIXIN, 1);
				break;
			case 3:
				showShare(diaryId, shareContent.title, shareContent.titleUrl, shareContent.text, shareContent.url
						+ "qq", shareContent.imagePath, type, this, SHARE_MEDIA.QQ, 1);
				break;
			case 4:
				showShare(diaryId, shareContent.title, shareContent.titleUrl, shareContent.text, shareContent.url
						+ "qqspace", shareContent.imagePath, type, this, SHARE_MEDIA.QZONE, 1);
				break;
			case 11:

				// In "commend" mode the share menu is the top-level menu, so item 11 just hides
				// it; otherwise it returns to the More menu.
				if ("commend".equals(mType)) {
					window.miss();
					return;
				} else {
					window.dismiss();
					treatClickEvent(R.id.btn_more);
					return;
				}

			case 12:
				window.miss();
				return;
			}
			break;
		case DELETE_DIARY:
			switch (position) {
			case 11:
				window.miss();
				return;
			case 12:
				// Sends the delete request, then falls through to dismiss the confirmation; the
				// screen closes only when the response succeeds.
				deleteDiary();
				break;
			}

			break;
		case DIARY_MORE_DRAFT:
				switch (position) {
				case 1:
					// Same edit flow as the normal More menu, for drafts.
					Intent intent = new Intent(SpartaDiaryDetailActivity.this, SpartaDiaryActivity.class);
					intent.putExtra("edit", spartaDiary);
					intent.putExtra("isEdit", 1);
					startActivity(intent);
					finish();
					RopUtils.showInAnim(this);
					return;
				case 2:
					window.dismiss();
					window = BasePopupWindow.getWindow(this, DELETE_DIARY, R.array.pop_trate_drawable2, "确定删除日记？");
					window.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					return;
				case 11:
					window.miss();
					return;
				}

			break;
		}

		// Reached only by items that break, such as share actions, the delete confirmation or an
		// unmatched position.
		window.dismiss();
	}

}
