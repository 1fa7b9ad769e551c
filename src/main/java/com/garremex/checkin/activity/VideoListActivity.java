/*
 * Shows the locally stored diary videos in a grid, lets the user select at most one, and returns
 * the chosen one to the caller. onCreate binds the views and the adapter, then posts a task on a
 * Handler created on the main thread. That task loads every video from the DAO, clears their
 * selection flags and hands them to the adapter, or shows an empty-state panel when there are
 * none. Item clicks keep a single selection and toggle the finish button, and finish returns the
 * selected entity under "diary_video". A video coming back from the record screen is inserted at
 * the head of the list.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.adapter.VideoThumbnailListAdapter;
import com.garremex.checkin.common.RopUtils;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;

import java.util.ArrayList;

public class VideoListActivity extends XBaseActivity{

	private final int REQ_VIDEO_LIST = 1001;
	final int REQ_VIDEO_RECORD = 10;
	final int REQ_VIDEO_PREVIEW = 11;
	/**
	 * Passed to the adapter constructor as its display mode.
	 */
	final int TYPE_SELECT_ENABLED = 1;
	
	GridView gridView;
	View mNoVideo;
	
	VideoThumbnailListAdapter mAdapter;
	ItemClick mItemClick;
	Handler mHandler;
	Runnable callback;
	protected ArrayList<Diary_Video> list;
	Diary_Video tempEntity;
	/**
	 * Read from the "type" extra: 0 makes back report RESULT_CANCELED, 1 makes it report
	 * RESULT_OK, and any other value leaves the result unset.
	 */
	int type;
	TextView mFinishBtn;
	Button mTakePicBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_list);
        initView();
        // Must run after initView, because the task is posted on the mHandler that initView
        // creates.
        loadLocalVideoFiles();
	}
	
	protected void initView() {
		setOnClickListener(R.id.btn_record);
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_take_video);
		
		type = getIntent().getIntExtra("type", 0);
		
		gridView = ((GridView) findViewById(R.id.gridview));
		mNoVideo = findViewById(R.id.layout_no_video);
		mFinishBtn = (TextView) findViewById(R.id.btn_finish);
		mTakePicBtn = (Button) findViewById(R.id.btn_take_video);
		
		// A ColorDrawable with color 0 is fully transparent, which hides the grid's default press
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		
		// Creates the handler, click listener and adapter only once, even if initView runs again.
		if (mAdapter == null) {
			mHandler = new Handler();
			mItemClick = new ItemClick();
			mAdapter = new VideoThumbnailListAdapter(this, TYPE_SELECT_ENABLED);	
		}
		
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(mItemClick);
	}
	
	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
	}

	@Override
	public void treatClickEvent(View v) {
		super.treatClickEvent(v);
		switch (v.getId()) {
		case R.id.btn_back:
			// Runs only to reset the chosen item's selection flag before leaving; its return value
			// is discarded.
			getSelectedVideo(true);
			if(type == 0){
				setResult(RESULT_CANCELED);
			}else if(type == 1){
				setResult(RESULT_OK);
			}
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.btn_finish:
			Intent it = new Intent();
			// Puts the selected entity in the result, or null if nothing is selected; its flag is
			// cleared on the way.
			it.putExtra("diary_video", getSelectedVideo(true));
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.btn_take_video:
			Intent intent = new Intent(this, VideoRecordActivity.class);
			startActivityForResult(intent, REQ_VIDEO_RECORD);
			break;
		}
	}
	
	/**
	 * Returns the first item whose isSelected is set, or null when the adapter has no data or
	 * nothing is selected. With clear true, that item's flag is reset before it is returned.
	 */
	private Diary_Video getSelectedVideo(boolean clear){
		Diary_Video result = null;
		if(mAdapter.mListData != null){
			for (int i = 0; i < mAdapter.mListData.size(); i++) {
				if(mAdapter.mListData.get(i).isSelected){
					if(clear)
						mAdapter.mListData.get(i).isSelected = false;
					result = mAdapter.mListData.get(i);
					break;
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Resets every entity's flag in place so that no item starts out selected, and returns the
	 * same list.
	 */
	private ArrayList<Diary_Video> initVideoList(ArrayList<Diary_Video> list){
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isSelected = false;
		}
		return list;
	}
	
	/**
	 * Toggles the tapped item and deselects all others, so at most one stays selected; for
	 * example, tapping position 2 twice selects it and then deselects it. The finish button is
	 * enabled only while a selection exists.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < mAdapter.mListData.size(); i++) {
				Diary_Video item = mAdapter.mListData.get(i);
				if(position == i){
					item.isSelected = !item.isSelected;
				}else{
					item.isSelected = false;
				}
			}
			mAdapter.notifyDataSetChanged();
			if(getSelectedVideo(false) != null){
				mFinishBtn.setEnabled(true);
				mFinishBtn.setTextColor(getResources().getColor(R.drawable.txt_white_selector));
			}else{
				mFinishBtn.setEnabled(false);
				mFinishBtn.setTextColor(getResources().getColor(R.color.unenabled_txt));
			}
		}

	}

	private void loadLocalVideoFiles(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stored so that onDestroy can remove this task if it is still pending.
				callback = this;
				Diary_VideoDao videoDao = CheckInApp.getDaoSession(VideoListActivity.this).getDiary_VideoDao();
				// Wrapped in a mutable ArrayList because onActivityResult later inserts into this
				// same list.
				list = new ArrayList<Diary_Video>(videoDao.loadAllForFlashBack());
				list = initVideoList(list);
				if (list.size() == 0) {
					showNoVideoTips();
				}else{
					gridView.setVisibility(View.VISIBLE);
					mAdapter.setData(list);
				}
			}
		});
	}
	
	private void showNoVideoTips() {
		mNoVideo.setVisibility(View.VISIBLE);
		mTakePicBtn.setVisibility(View.GONE);
		// The start-record button inside the empty panel is registered only here; its click
		// arrives in treatClickEvent(int).
		setOnClickListener(R.id.btn_start_record);
	}
	
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_start_record) {
			Intent in = new Intent(this, VideoRecordActivity.class);
			startActivityForResult(in, REQ_VIDEO_RECORD);			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (callback != null) {
			mHandler.removeCallbacks(callback);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQ_VIDEO_RECORD == requestCode && resultCode == RESULT_OK) {
			final Diary_Video entity = (Diary_Video) data.getSerializableExtra("video");
			// Index 0 puts the new recording first in the grid. The take-video button hidden by
			// showNoVideoTips is restored below, and the empty panel is hidden.
			list.add(0 ,entity);
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			mTakePicBtn.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			mNoVideo.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
