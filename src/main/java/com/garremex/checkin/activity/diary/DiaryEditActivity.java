/*
 * Edits a diary as a title plus a list of entries, each entry holding text and up to 8
 * comma-joined image paths, shown by DiaryEntryAdapter under a title header. Without an "id" extra
 * it restores a draft from SharedPreferences and autosaves the title and entries every ten
 * seconds, the first time after five. With an id, DiaryEditPresenter loads the diary and showDiary
 * fills the list. Adapter clicks record currentPos and open a camera, album, text or photo-viewer
 * screen; onActivityResult applies the returned data to the entry at currentPos. The next button
 * passes the non-empty entries to InvitedMemberAcativity, and a RESULT_OK from it clears the draft
 * and closes.
 */
package com.garremex.checkin.activity.diary;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.PhotoViewActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.view.diary.DiaryEditView;
import com.garremex.checkin.presenter.diary.DiaryEditPresenter;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.GetDiaryDetailResp;
import com.garremex.checkin.model.diary.SimpleDiaryItemEntity;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.File;
import java.util.ArrayList;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import java.util.Arrays;

@SuppressLint("NewApi")
public class DiaryEditActivity extends XBaseActivity implements DiaryEditView,
		DialogCallback {
	/**
	 * Camera output directory, created on demand in openCamera.
	 */
	private static final File PHOTO_DIR = new File(DataMgr.getCahePath());

	ListView listView;
	TextView contentHint;

	EditText titleInput;

	/**
	 * Path of the last camera photo; set only when picFile is non-null.
	 */
	private String picPath;
	private BaseDialog pickDialog;
	/**
	 * File handed to the camera intent and read back for request 3022.
	 */
	private File picFile;

	DiaryEntryAdapter adapter;
	DiaryEditPresenter presenter;
	private BaseDialog exitDialog;
	/**
	 * 0 means a new diary with draft storage; any other value edits an existing diary, and draft
	 * writes are skipped.
	 */
	int diaryId;
	/**
	 * Thumbnail side = (screen width - 58dp) / 4, with integer division, e.g. 1080px at density 3:
	 * (1080 - 174) / 4 = 226.
	 */
	int itemWidth;
	/**
	 * Index of the entry an outside screen was opened for; onActivityResult writes into it, so
	 * every launcher sets it first.
	 */
	private int currentPos;

	Handler handler = new Handler();
	/**
	 * Reposts itself, so it keeps running until clearDraft or onDestroy removes it; the saved list
	 * includes the trailing blank entry.
	 */
	Runnable saveRunnable = new Runnable() {

		@Override
		public void run() {
			// 保存草稿，并在十秒后再次执行。
			SharedPreferencesMgr.setString("diarySaveTitle", titleInput.getText()
					.toString());
			Log.i("INFO", "INFO:"
					+ JSON.toJSONString(adapter.getItems()));
			SharedPreferencesMgr.setString("diarySaveDetail",
					JSON.toJSONString(adapter.getItems()));
			handler.postDelayed(saveRunnable, 10 * 1000);

		}
	};
	/**
	 * Images already in the entry; sent to the album as "picked_size" together with the limit of
	 * 8.
	 */
	private int pickedCount;

	/**
	 * initViews must come first because loadDraft and showDiary write into titleInput and the
	 * adapter created there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initFromIntent();
	}

	private void initFromIntent() {

		diaryId = getIntent().getIntExtra("id", 0);
		presenter = new DiaryEditPresenter(this);
		itemWidth = (RopUtils.getWidth((Context) this) - RopUtils.convertDipOrPx(
				this, 58)) / 4;
		if (diaryId == 0) {
			loadDraft();
			handler.postDelayed(saveRunnable, 5 * 1000);
		} else {
			presenter.loadDiary(diaryId);
		}
	}

	/**
	 * The header is added before setAdapter, which older Android versions require.
	 */
	private void initViews() {

		setContentView(R.layout.activity_diary_edit);
		listView = (ListView) findViewById(R.id.diary_edit_list);
		adapter = new DiaryEntryAdapter(this, this);
		setOnClickListener(R.id.diary_edit_next);
		setOnClickListener(R.id.confirmButton);
		View headerView = createHeaderView();
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	/**
	 * The hint is visible only while the title is empty.
	 */
	private View createHeaderView() {
		View diaryTitleLayout = LayoutInflater.from(this).inflate(
				R.layout.diary_title_header, null);
		titleInput = (EditText) diaryTitleLayout.findViewById(R.id.diary_title_input);
		contentHint = (TextView) diaryTitleLayout.findViewById(R.id.diary_title_hint);
		titleInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					contentHint.setVisibility(View.GONE);
				} else {
					contentHint.setVisibility(View.VISIBLE);
				}
			}
		});
		return diaryTitleLayout;

	}

	@Override
	public void onRequestStart() {

	}

	/**
	 * An empty stored string leaves the adapter's initial blank entry; otherwise restoreItems
	 * adopts the parsed list and appends a blank entry.
	 */
	@Override
	public void loadDraft() {
		titleInput.setText(SharedPreferencesMgr.getString("diarySaveTitle", ""));
		ArrayList<SimpleDiaryItemEntity> list = new ArrayList<SimpleDiaryItemEntity>();
		String detailJson = SharedPreferencesMgr.getString("diarySaveDetail", "");
		if (detailJson.length() > 0) {
			list.addAll(JSON.parseArray(detailJson, SimpleDiaryItemEntity.class));
			adapter.restoreItems(list);
		}

	}

	/**
	 * With an empty title and no entry content, the draft is cleared and the screen closes;
	 * otherwise dialog 111 asks first.
	 */
	@Override
	public void onBackPressed() {
		if ("".equals(titleInput.getText().toString())
				&& !adapter.hasContent()) {
			clearDraft();
			finish();
			RopUtils.showOutAnim(this);
		} else {
			exitDialog = new BaseDialog(this, 111,
					R.array.mmt_exit_draft_dialog, 0, this, true);
			exitDialog.show();
		}
	}

	/**
	 * Always stops autosave, but blanks the stored keys only for a new diary, so editing an
	 * existing one never erases a draft.
	 */
	public void clearDraft() {
		Log.i("INFO", "INFO:clear");
		handler.removeCallbacks(saveRunnable);
		if (diaryId != 0) {
			return;
		}
		SharedPreferencesMgr.setString("diarySaveTitle", "");
		SharedPreferencesMgr.setString("diarySaveDetail", "");
	}

	/**
	 * The server's content becomes the title and commentList becomes the entries.
	 */
	@Override
	public void showDiary(GetDiaryDetailResp data) {
		titleInput.setText(data.content);
		adapter.setItems(data.commentList);
	}

	@Override
	public void onUrlReceived(String url) {

	}

	public void showPicPopup(int pos, int pickedCount) {
		this.currentPos = pos;
		this.pickedCount = pickedCount;
		pickDialog = new BaseDialog(DiaryEditActivity.this,
				105, R.array.simpledialog, 0, this,
				false);
		pickDialog.show();
		ILog.d("popup");
	}

	/**
	 * The edited text returns as request 3050.
	 */
	public void openAddContent(int pos, String text) {
		this.currentPos = pos;
		Intent intent = new Intent(this, DiaryContentAddActivity.class);
		intent.putExtra("add_content", text);
		startActivityForResult(intent, 3050);
		RopUtils.showInAnim(this);
	}

	/**
	 * list holds the entry's image paths and index is the one to show first; deletions return as
	 * request 3026.
	 */
	public void openPhotoViewer(ArrayList<String> list, int pos, int index) {
		this.currentPos = pos;
		Intent intent = new Intent(DiaryEditActivity.this,
				PhotoViewActivity.class);
		intent.putExtra("datas", list);
		intent.putExtra("pos", index);
		startActivityForResult(intent, 3026);
	}

	/**
	 * Each shot gets a new file; if no app handles the intent, the exception is printed and
	 * nothing is launched.
	 */
	protected void openCamera() {
		try {
			PHOTO_DIR.mkdirs();
			picFile = new File(PHOTO_DIR,
					RopUtils.getPhotoFileName());
			Intent i = RopUtils.getTakePickIntent(picFile);
			startActivityForResult(i, 3022);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled screen leaves the entries unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("onActivityResult...");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Each returned image is added to the current entry; addImage ignores any beyond 8,
			// e.g. 6 existing plus 3 picked keeps the first 2.
			case 3021:
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
						.getSerializableExtra("img_list");
				ImageItem item;
				for (int i = 0, n = images.size(); i < n; i++) {
					item = images.get(i);
					adapter.addImage(currentPos, item.imagePath);
				}
				break;
			// The camera wrote to picFile, so its absolute path is what gets added.
			case 3022:
				if (picFile != null) {
					picPath = picFile.getAbsolutePath();
					ILog.d("mPicPath=" + picPath);
					RopUtils.sendScanBroadcast(this,
							picPath);
				}
				adapter.addImage(currentPos, picPath);
				break;
			case 3050:
				handleAddContentResult(data);
				break;
			case 3026:
				handleDeletedImages(data);
				break;
			// The invitation step finished, so the draft is cleared and RESULT_OK is returned.
			case 3027:
				clearDraft();
				setResult(RESULT_OK);
				finish();
				break;

			}
		}
	}

	/**
	 * If this was the last entry, setContent also appends a new blank one.
	 */
	private void handleAddContentResult(Intent data) {
		adapter.setContent(currentPos,
				data.getStringExtra("add_content"));
	}

	/**
	 * removeImage does not notify, so the list is refreshed once after all removals.
	 */
	private void handleDeletedImages(Intent data) {
		ArrayList<String> deletedImages = (ArrayList<String>) data
				.getSerializableExtra("del_datas");
		for (int i = 0, n = deletedImages.size(); i < n; i++) {
			adapter.removeImage(currentPos, deletedImages.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Any item in either dialog dismisses it. In 105, textItem1 opens the camera and textItem2 the
	 * album with a limit of 8; in 111, only textItem1 discards the draft and leaves.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int id) {
		switch (dialogType) {
		case 105:
			switch (id) {
			case R.id.textItem1:
				openCamera();
				break;

			case R.id.textItem2:
				Intent intent = new Intent();
				intent.setClass(DiaryEditActivity.this, AlbumActivity.class);
				intent.putExtra("picked_size", pickedCount);
				intent.putExtra("max_select", 8);
				startActivityForResult(intent, 3021);
				break;
			}
			pickDialog.dismiss();
			break;
		case 111:
			switch (id) {
			case R.id.textItem1:
				clearDraft();
				finish();
				RopUtils.showOutAnim(this);
				break;
			}
			exitDialog.dismiss();
			break;
		}
	}

	/**
	 * Stops autosave so the runnable cannot read views after destroy.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(saveRunnable);
		super.onDestroy();
	}

	/**
	 * Every click first clears focus and hides the keyboard. Next requires some entry content; any
	 * other click behaves like back.
	 */
	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);

		titleInput.clearFocus();
		hideKeyboard(titleInput);
		if (viewId == R.id.diary_edit_next) {
			if (adapter.hasContent()) {
				Intent intent = new Intent(DiaryEditActivity.this,
						InvitedMemberAcativity.class);
				intent.putExtra("id", diaryId);
				intent.putExtra("title", adapter.getTitle());
				intent.putExtra("comments",
						collectNonEmptyComments());
				startActivityForResult(intent, 3027);
				RopUtils.showInAnim(this);
			} else {
				showToast("\u8bf7\u6dfb\u52a0\u6587\u5b57\u6216\u56fe\u7247");
			}
		} else if ("".equals(titleInput.getText().toString())
				&& !adapter.hasContent()) {
			handler.removeMessages(0);
			clearDraft();
			finish();
			RopUtils.showOutAnim(this);
		} else {
			exitDialog = new BaseDialog(this, 111,
					R.array.mmt_exit_draft_dialog, 0, this, true);
			exitDialog.show();
		}
	}

	/**
	 * Drops entries whose text and images are both exactly "", such as the trailing blank entry;
	 * null fields do not match "" and are kept.
	 */
	private ArrayList<SimpleDiaryItemEntity> collectNonEmptyComments() {
		ArrayList<SimpleDiaryItemEntity> list = new ArrayList<SimpleDiaryItemEntity>();
		for (SimpleDiaryItemEntity item : adapter
				.getItems()) {
			if (!(("".equals(item.content) && "".equals(item.imageUrl)))) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * For a new diary, also writes the draft right away, so state between autosave ticks is stored
	 * too.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (diaryId != 0) {
			return;
		}
		SharedPreferencesMgr.setString("diarySaveTitle", titleInput.getText()
				.toString());
		SharedPreferencesMgr.setString("diarySaveDetail",
				JSON.toJSONString(adapter.getItems()));
	}

	/**
	 * 日记编辑列表：每段为文字和最多8张图片，最后一段有内容时自动追加新的一段
	 */
	static class DiaryEntryAdapter extends BaseAdapter {
		/**
		 * Enforced by addImage and by hiding the add button once an entry has 8 images.
		 */
		static final int MAX_IMAGES = 8;

		private final DiaryEditActivity activity;
		private final LayoutInflater inflater;
		/**
		 * Never empty: the constructor seeds one blank entry, and every mutator except removeImage
		 * calls appendEmptyEntry; restoreItems adopts the list it is given.
		 */
		private ArrayList<SimpleDiaryItemEntity> items = new ArrayList<SimpleDiaryItemEntity>();

		DiaryEntryAdapter(DiaryEditActivity activity, android.content.Context context) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(context);
			items.add(new SimpleDiaryItemEntity());
		}

		ArrayList<SimpleDiaryItemEntity> getItems() {
			return items;
		}

		String getTitle() {
			return activity.titleInput.getText().toString();
		}

		/**
		 * Any field that is not exactly "" counts as content.
		 */
		boolean hasContent() {
			for (SimpleDiaryItemEntity item : items) {
				if (!"".equals(item.content) || !"".equals(item.imageUrl)) {
					return true;
				}
			}
			return false;
		}

		void restoreItems(ArrayList<SimpleDiaryItemEntity> list) {
			items = list;
			appendEmptyEntry();
			notifyDataSetChanged();
		}

		/**
		 * Null fields become "" so the empty-string checks in hasContent and appendEmptyEntry
		 * apply.
		 */
		void setItems(ArrayList<SimpleCommentEntity> comments) {
			items = new ArrayList<SimpleDiaryItemEntity>();
			for (SimpleCommentEntity comment : comments) {
				SimpleDiaryItemEntity item = new SimpleDiaryItemEntity();
				item.content = comment.content == null ? "" : comment.content;
				item.imageUrl = comment.imageUrl == null ? "" : comment.imageUrl;
				items.add(item);
			}
			appendEmptyEntry();
			notifyDataSetChanged();
		}

		void setContent(int pos, String content) {
			items.get(pos).content = content;
			appendEmptyEntry();
			notifyDataSetChanged();
		}

		/**
		 * A path beyond MAX_IMAGES is ignored, but a trailing entry is still appended if needed.
		 */
		void addImage(int pos, String path) {
			ArrayList<String> images = imagesOf(items.get(pos));
			if (images.size() < MAX_IMAGES) {
				images.add(path);
				items.get(pos).imageUrl = join(images);
			}
			appendEmptyEntry();
			notifyDataSetChanged();
		}

		/**
		 * Removes the first matching path and rewrites imageUrl; the caller must notify.
		 */
		void removeImage(int pos, String path) {
			ArrayList<String> images = imagesOf(items.get(pos));
			images.remove(path);
			items.get(pos).imageUrl = join(images);
		}

		/**
		 * Keeps one blank entry at the end, e.g. [("hi","")] becomes [("hi",""), blank], while [A,
		 * blank] is left as is.
		 */
		private void appendEmptyEntry() {
			if (items.isEmpty()) {
				items.add(new SimpleDiaryItemEntity());
				return;
			}
			SimpleDiaryItemEntity last = items.get(items.size() - 1);
			if (!"".equals(last.content) || !"".equals(last.imageUrl)) {
				items.add(new SimpleDiaryItemEntity());
			}
		}

		/**
		 * Returns a new list, e.g. "a.jpg,b.jpg" gives [a.jpg, b.jpg]; null or empty gives an
		 * empty list. Changes reach the item only when join is written back.
		 */
		static ArrayList<String> imagesOf(SimpleDiaryItemEntity item) {
			ArrayList<String> list = new ArrayList<String>();
			if (item.imageUrl != null && item.imageUrl.length() > 0) {
				list.addAll(Arrays.asList(item.imageUrl.split(",")));
			}
			return list;
		}

		/**
		 * Inverse of imagesOf: comma-joins without a trailing comma; an empty list gives "".
		 */
		private static String join(ArrayList<String> images) {
			StringBuilder sb = new StringBuilder();
			for (String image : images) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(image);
			}
			return sb.toString();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SimpleDiaryItemEntity getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are rebuilt completely: listeners are reset and imageLayout is cleared, so
		 * no thumbnails from an earlier position remain.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.diary_entry_item, parent, false);
			}
			final SimpleDiaryItemEntity item = items.get(position);
			TextView content = (TextView) convertView.findViewById(R.id.entry_content);
			content.setText(item.content);
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.openAddContent(position, item.content);
				}
			});

			final ArrayList<String> images = imagesOf(item);
			LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.entry_images);
			imageLayout.removeAllViews();
			for (int i = 0; i < images.size(); i++) {
				final int index = i;
				ImageView image = new ImageView(activity);
				image.setLayoutParams(new LinearLayout.LayoutParams(activity.itemWidth, activity.itemWidth));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String path = images.get(i);
				// "http" paths come from the server via showDiary; all others are local files from
				// the camera or album.
				if (path.startsWith("http")) {
					BaseImageLoader.setUrlDrawable(image, path);
				} else {
					BaseImageLoader.loadLoaclImage(activity, image, path, 0);
				}
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.openPhotoViewer(images, position, index);
					}
				});
				imageLayout.addView(image);
			}

			View addImage = convertView.findViewById(R.id.entry_add_image);
			addImage.setVisibility(images.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
			addImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the current image count, which becomes pickedCount for the album.
					activity.showPicPopup(position, images.size());
				}
			});
			return convertView;
		}
	}
}
