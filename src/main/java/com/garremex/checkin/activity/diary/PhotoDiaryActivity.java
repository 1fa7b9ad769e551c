/*
 * Builds a check-in diary image from one photo and submits it. The photo is decoded at a
 * screen-sized sample rate, rotated, and placed into one of seven page layouts picked from a
 * horizontal list of built-in templates. Stickers come from templates listed by the server. On
 * submit, the capture layout is saved as a JPEG in the cache directory. Request 10037 returns
 * upload keys and a token, and UploadManager then uploads the file; when the upload completes, the
 * share screen opens, and its OK result finishes this screen with RESULT_OK. The static nested
 * classes keep the activity reference and read its package-private fields directly.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.ActivityCallback;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.UploadItem;
import com.garremex.checkin.common.UploadManager;
import com.garremex.checkin.model.diary.CommentsEntity;
import com.garremex.checkin.model.diary.CommentsItemEntity;
import com.garremex.checkin.model.diary.CreateDiaryResp;
import com.garremex.checkin.model.diary.DiaryTemplateList;
import com.garremex.checkin.model.diary.DiaryTemplateList.DiaryTemplateListEntity;
import com.garremex.checkin.model.diary.Template;
import com.garremex.checkin.view.ImageMoveView;
import com.garremex.checkin.view.StickerView;
import com.garremex.db.GarremexDBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import android.os.Message;
import android.view.ViewGroup;
import com.pridatra.net.http.FileResponseHandler;

/**
 * 图片打卡日记
 * 
 */
public class PhotoDiaryActivity extends XBaseActivity implements ActivityCallback {

	/**
	 * Request type given to FileResponseHandler for sticker downloads; addSticker passes the same
	 * value as the literal 1200, and onSuccess uses it to receive the downloaded File.
	 */
	private final static int REQUEST_CROP_PHOTO = 1200;
	
	/**
	 * Starts from the launching intent's photoUrl extra and is replaced when a photo is picked
	 * from the album; photoBitmap is its decoded, rotated copy, which bindPage gives to every
	 * page.
	 */
	private String photoPath;
	private Bitmap photoBitmap;

	/**
	 * pageContainer shows the current page; hiddenPageContainer holds the outgoing page while it
	 * slides away, and is also the parent passed when the pages are inflated.
	 */
	RelativeLayout pageContainer;
	private RelativeLayout hiddenPageContainer;

	private RecyclerView templateList;
	PhotoTemplateAdapter templateAdapter;

	ImageView hintImage;
	ImageView loadingImage;
	
	private ImageView indicatorArrow;

	private View maskPanel;
	private TextView templateTab;
	private TextView newTemplateTab;
	private View newBadge;

	StickerView stickerView;
	RelativeLayout captureLayout;

	LayoutInflater inflater;

	/**
	 * Filled once by inflatePages; index i is layout diary_capture_i and matches position i of
	 * defaultTemplates, because the adapter passes the list position as the page id.
	 */
	ArrayList<View> pageViews;
	protected int pageSlot;

	/**
	 * currentPage is the index of the page in pageContainer; currentTab is 0 for built-in
	 * templates and 1 for user templates.
	 */
	int currentPage = 0;
	int currentTab = 0;

	ArrayList<Template> userTemplates = new ArrayList<Template>();
	ArrayList<Template> defaultTemplates = new ArrayList<Template>();

	/**
	 * Cache paths of sticker downloads in progress, so a second tap does not start the same
	 * download again; pendingViews maps each path to the spinner on its list item, which onSuccess
	 * hides when the file arrives.
	 */
	HashSet<String> pendingPaths = new HashSet<String>();
	HashMap<String, ImageView> pendingViews = new HashMap<String, ImageView>();
	
	int thumbnailSize = 28;

	Handler uiHandler = new PhotoDiaryHandler(this);

	private Runnable scrollRunnable = new ScrollRunnable(this);
	
	int scrollOffset;
	int indicatorX;

	private String diaryImagePath;
	private CreateDiaryResp diaryResp;
	/**
	 * True from the start of the upload until onUploadFailed; while it is true, onBackPressed
	 * ignores the back key.
	 */
	private boolean uploading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_diary);
		initViews();
	}

	private void initViews() {
		setOnClickListener(R.id.btn_submit);
		setOnClickListener(R.id.btnAddPhoto);
		setOnClickListener(R.id.tabTemplate);
		setOnClickListener(R.id.tabUserTemplate);

		inflater = LayoutInflater.from(this);

		// Must be set before loadPhotoBitmap, which decodes whatever photoPath holds.
		photoPath = getIntent().getStringExtra("photoUrl");

		photoBitmap = loadPhotoBitmap();

		maskPanel = findViewById(R.id.maskPanel);

		templateTab = (TextView) findViewById(R.id.tabTemplate);
		newTemplateTab = (TextView) findViewById(R.id.tabUserTemplate);
		newBadge = findViewById(R.id.newBadge);
		templateList = (RecyclerView) findViewById(R.id.templateList);

		hiddenPageContainer = (RelativeLayout) findViewById(R.id.hiddenPageContainer);
		stickerView = (StickerView) findViewById(R.id.stickerView);
		hintImage = (ImageView) findViewById(R.id.hintImage);
		indicatorArrow = (ImageView) findViewById(R.id.indicatorArrow);

		// 容纳模板的viewGroup内嵌两个viewGroup，分别容纳两个模板，然后显示的时候只显示其中一个viewGroup
		pageContainer = (RelativeLayout) findViewById(R.id.pageContainer);
		captureLayout = (RelativeLayout) findViewById(R.id.captureLayout);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		templateList.setLayoutManager(linearLayoutManager);

		// The seven built-in entries (type 0, drawable) must stay in the same order as the seven
		// layouts in inflatePages. The size check stops the list from doubling if this runs again
		// on the same instance.
		if (defaultTemplates.size() == 0) {
			defaultTemplates.add(new Template(0, R.drawable.tp_1));
			defaultTemplates.add(new Template(0, R.drawable.cioos_4_1));
			defaultTemplates.add(new Template(0, R.drawable.cioos_4_4));
			defaultTemplates.add(new Template(0, R.drawable.cioos_6_1));
			defaultTemplates.add(new Template(0, R.drawable.cioos_7_1));
			defaultTemplates.add(new Template(0, R.drawable.cioos_10_1));
			defaultTemplates.add(new Template(0, R.drawable.tp_2));
		}

		if (templateAdapter == null) {
			templateAdapter = new PhotoTemplateAdapter(this);
		}
		// The adapter starts on the built-in list, which matches currentTab 0.
		templateAdapter.setData(defaultTemplates);
		templateList.setAdapter(templateAdapter);
		// The first page is shown 300 ms later by ScrollRunnable, which inflates the pages and
		// binds page currentPage.
		uiHandler.postDelayed(scrollRunnable, 300);
		// The user template list is requested now; the response is handled in onSuccess case
		// 10157.
		loadTemplates();
	}

	private void loadTemplates() {
		initParam();
		mParams.put("v", "2.1.5");
		mParams.put("pageSize", "1000");
		mParams.put("pageNumber", "1");
		// The time stored when the user-template tab was last opened, or an empty string if none
		// has been stored; the response's newFlag controls the new badge.
		mParams.put("lastOpenTime", SharedPreferencesMgr.getString("lastOpenTime", ""));
		sendRequest(10157, mParams, false);
	}

	private Bitmap loadPhotoBitmap() {
		// 按屏幕尺寸计算采样率，再按照片角度旋转
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// First pass reads only the image size. The sample size is the larger of the two
		// rounded-up ratios, and it is set only when both sides are bigger than the screen.
		// Example: 4000x3000 on a 1080x1920 screen gives width ceil(3.70)=4 and height
		// ceil(1.56)=2, so inSampleSize is 4; 1000x3000 gives a width ratio of 1, so the photo is
		// decoded at full size.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, ops);
		int ratioHeight = (int) Math.ceil(ops.outHeight / (float) RopUtils.getHeight(this));
		int ratioWidth = (int) Math.ceil(ops.outWidth / (float) RopUtils.getWidth(this));
		if (ratioHeight > 1 && ratioWidth > 1) {
			ops.inSampleSize = ratioHeight > ratioWidth ? ratioHeight : ratioWidth;
		}
		ops.inJustDecodeBounds = false;
		int degree = RopUtils.readPictureDegree(photoPath);
		Bitmap bmp = BitmapFactory.decodeFile(photoPath, ops);
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Draws the decoded image through the rotation matrix into a new bitmap, with filtering,
		// so every page gets it upright.
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		return bmp;
	}

	/**
	 * Runs only once; later calls keep the same views. Pages are inflated without attaching, so
	 * they can be moved between the two containers.
	 */
	final void inflatePages() {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
			pageViews.add(inflater.inflate(R.layout.diary_capture_0, hiddenPageContainer, false));
			pageViews.add(inflater.inflate(R.layout.diary_capture_1, hiddenPageContainer, false));
			pageViews.add(inflater.inflate(R.layout.diary_capture_2, hiddenPageContainer, false));
			pageViews.add(inflater.inflate(R.layout.diary_capture_3, hiddenPageContainer, false));
			pageViews.add(inflater.inflate(R.layout.diary_capture_4, hiddenPageContainer, false));
			pageViews.add(inflater.inflate(R.layout.diary_capture_5, hiddenPageContainer, false));
			pageViews.add(inflater.inflate(R.layout.diary_capture_6, hiddenPageContainer, false));
		}
	}

	/**
	 * Page 0 gets only the photo. Page 1 adds the check-in count with a suffix. Pages 2 to 5 add
	 * the coach's project count and the plain check-in count. Page 6 goes straight to the shared
	 * fields.
	 */
	void bindPage(View page, int pageId) {

		ImageMoveView imm = (ImageMoveView) page.findViewById(R.id.imageMoveView1);
		imm.setImageBitmap(photoBitmap);

		TextView textSchedule = null;
		switch (pageId) {
		case 0:
			return;
		case 1:
			textSchedule = (TextView) page.findViewById(R.id.textSchedule);
			textSchedule.setText(GarremexDBAdapter.getDBAdapter().getCheckinCount() + "次");
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			((TextView) page.findViewById(R.id.textSportCount)).setText(DbManager.getInstance().getProjectDao().findByCoachId(mApp.getCoachId()).size() + "");
			textSchedule = (TextView) page.findViewById(R.id.textSchedule);
			textSchedule.setText(GarremexDBAdapter.getDBAdapter().getCheckinCount() + "");
			break;
		default:
			break;
		}
		
		// Every page except 0 must contain textCoachName, textDate and avatarImg. The name keeps
		// its layout text when the user name is empty.
		TextView textCoachName = (TextView) page.findViewById(R.id.textCoachName);
		if (!("".equals(mApp.getUName()))) {
			textCoachName.setText(mApp.getUName() + "教练");
		}
		TextView textDate = (TextView) page.findViewById(R.id.textDate);
		textDate.setText(DateUtil.formatCurTime(DateUtil.DateFormat.YYMMDD));
		
		ImageView avatarImg = (ImageView) page.findViewById(R.id.avatarImg);
		BaseImageLoader.setUrlDrawable(avatarImg, mApp.getHeaderViewUrl(), R.drawable.default_avatar);

		// Pages 1 to 5 need a textDistance view, which is always set to 0; page 6 has none.
		if (pageId != 6) {
			TextView textDistance = (TextView) page.findViewById(R.id.textDistance);
			textDistance.setText(0 + ""); // 没有里程数据
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		int[] location;
		switch (id) {
		case R.id.btn_submit:
			// Sticker selection is cleared before the capture layout is drawn to a bitmap.
			stickerView.deselectAll();
			maskPanel.setVisibility(View.VISIBLE);
			loadingImage = (ImageView) findViewById(R.id.imVwLoading);
			loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading));
			// Stays disabled until onSuccess runs, which re-enables it for any response.
			findViewById(R.id.btn_submit).setEnabled(false);
			showToast("图片生成中");
			captureLayout.setDrawingCacheEnabled(true);
			captureLayout.buildDrawingCache();
			// The bitmap is copied before the drawing cache is disabled, because disabling the
			// cache destroys its bitmap.
			Bitmap bitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
			captureLayout.setDrawingCacheEnabled(false);
			// The saved path is kept for the upload in onSuccess and for the share screen in
			// onUploadComplete.
			diaryImagePath = DataMgr.getCahePath() + File.separator + RopUtils.getPhotoFileName();
			Log.i("DIARY", diaryImagePath);
			RopUtils.saveBitmap(diaryImagePath, bitmap, Bitmap.CompressFormat.JPEG);
			submitDiary();
			break;
		case R.id.btnAddPhoto:
			Intent intent = new Intent();
			intent.setClass(this, AlbumActivity.class);
			intent.putExtra("max_select", 1);
			// The album is limited to one image; its result arrives in onActivityResult as request
			// 3021.
			startActivityForResult(intent, 3021);
			break;
		case R.id.tabTemplate:
			if (currentTab == 0) return;
			currentTab = 0;
			location = new int[2];
			templateTab.getLocationOnScreen(location);
			// Centres the arrow under the tapped tab: a tab at x=100 with width 200 and an arrow
			// of width 20 gives 100+100-10=190.
			indicatorX = location[0] + templateTab.getWidth() / 2 - indicatorArrow.getWidth() / 2;
			scrollOffset = 0;
			// Drops any queued refresh before queuing a new one; message 0 only calls
			// notifyDataSetChanged on the adapter.
			uiHandler.removeMessages(0);
			templateAdapter.setData(defaultTemplates);
			templateTab.setTextColor(getResources().getColor(R.color.app_blue));
			newTemplateTab.setTextColor(getResources().getColor(R.color.tab_inactive));
			uiHandler.sendEmptyMessage(0);
			break;
		case R.id.tabUserTemplate:
			if (currentTab == 1) return;
			currentTab = 1;
			newBadge.setVisibility(View.GONE);
			location = new int[2];
			// Opening the user tab hides the badge and stores the current time as the lastOpenTime
			// for the next template request.
			SharedPreferencesMgr.setString("lastOpenTime", DateUtil.getCurrentTime());
			newTemplateTab.getLocationOnScreen(location);
			indicatorX = location[0] + newTemplateTab.getWidth() / 2 - indicatorArrow.getWidth() / 2;
			scrollOffset = 0;
			uiHandler.removeMessages(0);
			templateAdapter.setData(userTemplates);
			newTemplateTab.setTextColor(getResources().getColor(R.color.app_blue));
			templateTab.setTextColor(getResources().getColor(R.color.tab_inactive));
			uiHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results reach super and the switch.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 3021:
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("img_list");
				// Only the first picked image is used. The view is reset to page 0 with the new
				// photo, and both containers are cleared.
				photoPath = images.get(0).imagePath;
				photoBitmap = loadPhotoBitmap();
				View v = pageViews.get(0);
				bindPage(v, 0);
				pageContainer.removeAllViews();
				hiddenPageContainer.removeAllViews();
				pageContainer.addView(v);
				currentPage = 0;
				break;
			case 12345:
				setResult(RESULT_OK);
				finish();
				break;
			}
		} else if (requestCode != 3021) {
			finish();
			RopUtils.showOutAnim(this);
		}
	}

	private void submitDiary() {
		initParam();
		mParams.put("v", "2.0.0");
		mParams.put("content", "");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("type", "1");
		mParams.put("saveType", "0");
		// imageNum 1 matches the single jpg item that buildCommentsJson adds.
		mParams.put("imageNum", 1);
		mParams.put("comments", buildCommentsJson());
		sendRequest(10037, mParams, false);
	}

	@Override
	public void onSuccess(Object result, int requestType) {
		// Re-enabled on every response, including template list and sticker responses.
		findViewById(R.id.btn_submit).setEnabled(true);
		if (!isFail(result)) {
			super.onSuccess(result, requestType);
			switch (requestType) {
			case REQUEST_CROP_PHOTO:
				// The File written by FileResponseHandler; its path is the key that addSticker
				// stored in pendingPaths and pendingViews.
				String path = ((File) result).getAbsolutePath();
				pendingPaths.remove(path);
				ImageView imgview = pendingViews.get(path);
				imgview.setVisibility(View.GONE);
				imgview.clearAnimation();
				Bitmap ttt = BitmapFactory.decodeFile(path);
				stickerView.addSticker(ttt);
				break;
			case 10037:
				diaryResp = (CreateDiaryResp) result;
				ArrayList<UploadItem> items = new ArrayList<UploadItem>();
				// Only the first key is used, one for the single saved image; onUploadComplete or
				// onUploadFailed reports the result.
				if (diaryResp.keys.size() > 0) {
					items.add(new UploadItem(diaryResp.keys.get(0), diaryImagePath, false));
					uploading = true;
					UploadManager.upload(this, items, diaryResp.uptoken, false);
				}
				break;
			case 10157:
				DiaryTemplateList list = (DiaryTemplateList) result;
				if (list.newFlag == 1) {
					newBadge.setVisibility(View.VISIBLE);
				} else {
					newBadge.setVisibility(View.GONE);
				}
				
				// Each server template is added as a type 1, URL-based entry; because the adapter
				// keeps a reference to this same list, the entries show when tab 1 is opened.
				for (DiaryTemplateListEntity t : list.diaryTemplateList) {
					userTemplates.add(new Template(1, t.fileNameUrl));
				}
				break;
			}
		} else if (requestType == 10037) {
			hideMask();
		}
	}

	private String buildOutputPath(String remoteFileName) {
		String imagePath = remoteFileName.substring(remoteFileName.lastIndexOf(File.separator));
		imagePath = DataMgr.getCahePath() + File.separator + imagePath;
		return imagePath;
	}

	@Override
	public void onBackPressed() {
		if (!uploading) {
			super.onBackPressed();
		}
	}

	private String buildCommentsJson() {
		CommentsEntity comments = new CommentsEntity();
		CommentsItemEntity usual = new CommentsItemEntity();
		usual.imageExtFileName = "jpg";
		comments.comments.add(usual);
		return JSON.toJSONString(comments);
	}

	/**
	 * direction 0 means the target page comes after the current one. The outgoing page is rebound
	 * and put in the hidden container so it slides out while the new page slides in. currentPage
	 * is updated before the animations start.
	 */
	public void switchPage(int pageId, int direction) {
		View bottomView = pageViews.get(pageId);
		bindPage(bottomView, pageId);

		View topView = pageViews.get(currentPage);
		bindPage(topView, currentPage);

		pageContainer.removeAllViews();
		hiddenPageContainer.removeAllViews();

		pageContainer.addView(bottomView);
		hiddenPageContainer.addView(topView);

		currentPage = pageId;

		Animation exit;
		Animation enterHidden;
		if (direction == 0) {
			enterHidden = AnimationUtils.loadAnimation(this, R.anim.translate_move_out_to_left);
			exit = AnimationUtils.loadAnimation(this, R.anim.translate_move_in_from_right);
		} else {
			enterHidden = AnimationUtils.loadAnimation(this, R.anim.translate_move_out_to_right);
			exit = AnimationUtils.loadAnimation(this, R.anim.translate_move_in_from_left);
		}
		hiddenPageContainer.startAnimation(enterHidden);
		pageContainer.startAnimation(exit);
	}

	private void hideMask() {
		// The check makes repeated calls do nothing. The mask is set to GONE before the fade-out
		// runs, and when the fade ends the listener stops the loading spinner.
		if (maskPanel.getVisibility() == View.VISIBLE) {
			maskPanel.setVisibility(View.GONE);
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_fadeout_slow);
			maskPanel.startAnimation(fadeOut);
			fadeOut.setAnimationListener(new HideAnimationListener2(this));
		}
	}

	@Override
	public void onUploadComplete() {
		hideMask();
		Intent intent = new Intent();
		intent.setClass(this, DiaryShareActivity.class);
		intent.putExtra("imagePath", diaryImagePath);
		intent.putExtra("diaryType", 1);
		// Request 12345: an OK result from the share screen finishes this screen with RESULT_OK.
		startActivityForResult(intent, 12345);
		RopUtils.showInAnim(this);

	}

	@Override
	public void onUploadFailed() {
		uploading = false;
		hideMask();
	}
	

	/**
	 * 切换模板标签后刷新模板列表
	 */
	static class PhotoDiaryHandler extends Handler {
		private final PhotoDiaryActivity activity;

		PhotoDiaryHandler(PhotoDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Skips the refresh once the activity is finishing.
			if (!activity.isFinishing()) {
				activity.templateAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 模板列表：内置模板切换页面，下载的模板作为贴纸加到照片上（未下载的先下载）
	 */
	static class PhotoTemplateAdapter extends RecyclerView.Adapter<PhotoTemplateAdapter.TemplateHolder> {
		private final PhotoDiaryActivity activity;
		private ArrayList<Template> items = new ArrayList<Template>();

		PhotoTemplateAdapter(PhotoDiaryActivity activity) {
			this.activity = activity;
		}

		/**
		 * Keeps a reference to the given list, not a copy, so later additions to that list appear
		 * on the next notify.
		 */
		void setData(ArrayList<Template> list) {
			items = list;
			notifyDataSetChanged();
		}

		@Override
		public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TemplateHolder(activity.inflater.inflate(R.layout.photo_template_item, parent, false));
		}

		@Override
		public void onBindViewHolder(final TemplateHolder holder, final int position) {
			final Template template = items.get(position);
			// Type 0 shows a local drawable; type 1 loads its URL.
			if (template.type == 0) {
				holder.thumb.setImageResource(template.resId);
			} else {
				BaseImageLoader.setUrlDrawable(holder.thumb, template.url);
			}
			// Each bind resets the holder's spinner.
			holder.loading.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (template.type == 0) {
						activity.inflatePages();
						// For built-in templates, the list position is the page index; tapping the
						// current page does nothing.
						if (position != activity.currentPage) {
							activity.switchPage(position, position > activity.currentPage ? 0 : 1);
						}
					} else {
						addSticker(template, holder.loading);
					}
				}
			});
		}

		private void addSticker(Template template, ImageView loading) {
			// The cache file is named after the last path segment of the URL; for example, a URL
			// ending in /s/star.png gives <cache>/star.png.
			String path = DataMgr.getCahePath() + File.separator + template.url.substring(template.url.lastIndexOf("/") + 1);
			File file = new File(path);
			// A file already in the cache is added as a sticker right away. Otherwise it is
			// downloaded, but only if a download for that path is not already in progress.
			if (file.exists()) {
				activity.stickerView.addSticker(BitmapFactory.decodeFile(path));
			} else if (!activity.pendingPaths.contains(path)) {
				activity.pendingPaths.add(path);
				activity.pendingViews.put(path, loading);
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading));
				// FileResponseHandler writes to the file and reports to the activity with request
				// type 1200, which is handled in onSuccess.
				activity.mBaseApp.mHttpClient.get(activity, template.url, null, new FileResponseHandler(file, activity, 1200));
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		static class TemplateHolder extends RecyclerView.ViewHolder {
			final ImageView thumb;
			final ImageView loading;

			TemplateHolder(View itemView) {
				super(itemView);
				thumb = (ImageView) itemView.findViewById(R.id.template_thumb);
				loading = (ImageView) itemView.findViewById(R.id.template_loading);
			}
		}
	}

	/**
	 * 页面布局完成后显示第一个模板
	 */
	static class ScrollRunnable implements Runnable {
		private final PhotoDiaryActivity activity;

		ScrollRunnable(PhotoDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Does nothing if the activity is finishing before the delayed post runs.
			if (activity.isFinishing()) {
				return;
			}
			activity.inflatePages();
			View page = activity.pageViews.get(activity.currentPage);
			activity.bindPage(page, activity.currentPage);
			activity.pageContainer.removeAllViews();
			activity.pageContainer.addView(page);
		}
	}

	/**
	 * 遮罩淡出后停止加载动画
	 */
	static class HideAnimationListener2 implements Animation.AnimationListener {
		private final PhotoDiaryActivity activity;

		HideAnimationListener2(PhotoDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// loadingImage is set only after submit has been pressed, so the check covers a mask
			// hidden before that.
			if (activity.loadingImage != null) {
				activity.loadingImage.clearAnimation();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
