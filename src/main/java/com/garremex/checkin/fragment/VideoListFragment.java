/*
 * Shows locally stored videos from a database DAO in a grid, and a placeholder with a record
 * button when there are none. The first load is posted to a Handler from onCreateView, and
 * onDestroyView removes that Runnable. A finished recording (request 10) puts the returned video
 * at the front of the shared list. A preview (request 11) that returns result code 1 deletes the
 * tapped entry from the database, the list and disk, and tempEntity carries that item from the
 * click handler to onActivityResult.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.VideoPreviewActivity;
import com.garremex.checkin.activity.VideoRecordActivity;
import com.garremex.checkin.adapter.VideoThumbnailListAdapter;
import com.garremex.checkin.common.RopUtils;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;

import java.io.File;
import java.util.ArrayList;

public class VideoListFragment extends ZQBaseFragment {

	private HomeActivity mAct;
	GridView gridView;
	VideoThumbnailListAdapter mAdapter;
	ItemClick mItemClick;
	View mNoVideo;
	Handler mHandler;
	Runnable callback;
	/**
	 * Mode passed to the thumbnail adapter's constructor.
	 */
	final int TYPE_SELECT_UNENABLED = 0;
	final int REQ_VIDEO_RECORD = 10;
	final int REQ_VIDEO_PREVIEW = 11;
	private ArrayList<Diary_Video> list;
	private Diary_VideoDao dao;
	/**
	 * Video last tapped in the grid; the preview result uses it to know what to delete.
	 */
	Diary_Video tempEntity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (HomeActivity) activity;
		// The DAO is obtained on attach, before onCreateView triggers the first load.
		dao = CheckInApp.getDaoSession(getActivity()).getDiary_VideoDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_video_grid, null);
		initView(v);
		loadLocalVideoFiles();
		return v;
	}

	protected void initView(View v) {
		setOnClickListener(v, R.id.btn_start_record);
		gridView = (GridView) v.findViewById(R.id.gridview);
		mNoVideo = v.findViewById(R.id.layout_no_video);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Handler, click listener and adapter are created once per fragment instance; a later
		// onCreateView reattaches the existing adapter, with its data, to the new grid.
		if (mAdapter == null) {
			mHandler = new Handler();
			mItemClick = new ItemClick();
			mAdapter = new VideoThumbnailListAdapter(getActivity(), TYPE_SELECT_UNENABLED);
		}
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(mItemClick);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
	}

	private void loadLocalVideoFiles() {
		// Posted to the Handler made in initView, so the query runs after onCreateView returns;
		// the Runnable stores itself in callback so onDestroyView can cancel it while it is still
		// pending.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				callback = this;
				loadLocal();
			}

		});
	}

	private void loadLocal() {
		// Copies the DAO result into a new ArrayList, which later add and remove calls change.
		list = new ArrayList<Diary_Video>(dao.loadAllForFlashBack());
		// An empty result shows the placeholder and leaves the grid's visibility as it is.
		if (list.size() == 0) {
			showNoVideoTips();
		} else {
			mNoVideo.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showNoVideoTips() {
		mNoVideo.setVisibility(View.VISIBLE);
		// The placeholder's own record button is routed to the same click handler.
		setOnClickListener(mNoVideo, R.id.btn_start_record);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_start_record) {
			toRecord();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (callback != null) {
			mHandler.removeCallbacks(callback);
		}
	}

	private class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			tempEntity = mAdapter.getItem(position);
			Intent in = new Intent(getActivity(), VideoPreviewActivity.class);
			in.putExtra("video", tempEntity);
			in.putExtra("type", 0);
			startActivityForResult(in, REQ_VIDEO_PREVIEW);
		}
	}

	public void toRecord() {
		Intent in = new Intent(mAct, VideoRecordActivity.class);
		startActivityForResult(in, REQ_VIDEO_RECORD);
		RopUtils.showInAnim(mAct);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQ_VIDEO_RECORD == requestCode && resultCode == Activity.RESULT_OK) {
			Diary_Video entity = (Diary_Video) data.getSerializableExtra("video");
			// Creates the list if loadLocal has not run yet, then inserts the new video at index 0
			// so it shows first.
			if (list == null) {
				list = new ArrayList<Diary_Video>();
			}
			list.add(0, entity);
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			gridView.setVisibility(View.VISIBLE);
			mNoVideo.setVisibility(View.GONE);
		} else if (REQ_VIDEO_PREVIEW == requestCode && resultCode == 1) { // 删除
			// Removes the entry from the database, the in-memory list and the adapter, then
			// deletes its video file and its thumbnail from disk.
			dao.delete(tempEntity);
			list.remove(tempEntity);
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			RopUtils.DeleteFile(new File(tempEntity.get_local_path()));
			RopUtils.DeleteFile(new File(tempEntity.get_img_thumbnail()));
			// Once the last video is gone, the grid is hidden and the placeholder shown.
			if (mAdapter.mListData.size() == 0) {
				gridView.setVisibility(View.GONE);
				mNoVideo.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
