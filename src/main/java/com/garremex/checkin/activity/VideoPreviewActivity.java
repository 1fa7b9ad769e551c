/*
 * Plays one diary video, received as the "video" extra, in a watermarked view and offers cancel,
 * delete and start-a-diary actions. The "type" extra chooses the mode. With 0, the add-diary
 * button stays visible and delete asks for confirmation first; otherwise the button is hidden and
 * delete happens at once. Delete only reports result code DELETE to the caller and finishes.
 * Playback starts during setup, pauses in onStop, and the view is destroyed in onDestroy.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.view.TextureVideoView;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.Diary_Video;

import java.io.File;

public class VideoPreviewActivity extends XBaseActivity implements TextureVideoView.MediaPlayerListener{

	Diary_Video mEntity;
	WaterMarkVideoView mVideoView;
	private Button btn_add_diary;
	private TextView txt_desc;
	private File f;
	private int type;
	
	/**
	 * Custom result code equal to 1, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
	 * caller can tell a delete apart.
	 */
	private static final int DELETE = 1;
	private AlertDialog alertDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEntity = (Diary_Video) getIntent().getSerializableExtra("video");
		type = getIntent().getIntExtra("type", 0);
		// SYSTEM_UI_FLAG_HIDE_NAVIGATION exists only from API 14, hence the version check.
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		initView();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		setContentView(R.layout.activity_video_preview);
		setOnClickListener(R.id.btn_cancel);
		setOnClickListener(R.id.btn_drop);
		setOnClickListener(R.id.btn_add_diary);
		setOnClickListener(R.id.icon_video);
		mVideoView = (WaterMarkVideoView) findViewById(R.id.watermark_video_view);
		mVideoView.setListener(this);
		// Sets the view's height to the value from RopUtils.getWidth, so its height follows that
		// width.
		mVideoView.getLayoutParams().height = RopUtils.getWidth(this);
		mVideoView.setWaterMark(mEntity.get_video_watermark_url());
		// The watermark and data source must both be set before play() on the next line.
		mVideoView.setDataSource(mEntity.get_local_path());
		play();
		
		btn_add_diary = (Button) findViewById(R.id.btn_add_diary);
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(mEntity.get_video_desc());
		
		if(type != 0){
			btn_add_diary.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void treatClickEvent(int id) {
		switch (id) {
		case R.id.btn_cancel:
			setResult(RESULT_OK);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.btn_drop:
			if(type == 0){
				// Kept in a field so that both button listeners can cancel the dialog.
				alertDialog = new AlertDialog.Builder(this)
				.setMessage("您确定要删除已拍摄的片段吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						alertDialog.cancel();
						onEvent(StatisticKey.EVENT_VIDEO_DELETE);
						delete();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						alertDialog.cancel();
					}
				}).create();
				alertDialog.show();
			}else{
				delete();
			}
			
			break;
		case R.id.btn_add_diary:
			onEvent(StatisticKey.EVENT_VIDEO_NEW_DIARY);
			Intent in = new Intent(this, VideoDiaryEditAcitity.class);
			in.putExtra("video", mEntity);
			// Request code 13 is the one that onActivityResult checks for.
			startActivityForResult(in, 13);
			RopUtils.showInAnim(this);
			finish();
			break;
		}
	}
	
	private void delete(){
		setResult(DELETE);
		finish();
		RopUtils.showOutAnim(this);
		showDropDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen once the diary editor returns RESULT_OK.
		if(resultCode == RESULT_OK && requestCode == 13){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showDropDialog(){
	}
	
	private void dropFile(){
		File f = new File(mEntity.get_local_path());
		if(f.exists())
			f.delete();
		setResult(RESULT_OK);
		finish();
	}
	
	private void pause() {
		mVideoView.pause();
	}

	private void play() {
		mVideoView.play();
	}
	

	@Override
	public void onVideoPrepared() {
	}

	@Override
	public void onVideoEnd() {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses playback whenever the screen stops being visible; the view itself is released
		// only in onDestroy.
		pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.destroy();
	}


}
