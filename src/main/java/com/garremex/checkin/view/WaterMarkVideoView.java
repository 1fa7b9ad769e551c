/*
 * Wraps a TextureVideoView with one overlay ImageView that shows either a play button or a
 * watermark, and forwards prepare and end callbacks to an optional listener. When a watermark URL
 * is set, a Runnable posted on the Handler shows the watermark 2 seconds before the clip ends.
 * Pause and stop cancel that post while it is still pending, and play reposts it from the current
 * position. bShowWaterMark records that the watermark is already on screen, so play redisplays it
 * instead of scheduling again. Taps pause or toggle playback and report statistic events to the
 * hosting activity.
 */
package com.garremex.checkin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.StatisticKey;

@SuppressLint("NewApi")
public class WaterMarkVideoView extends RelativeLayout implements TextureVideoView.MediaPlayerListener {
	TextureVideoView mTextureView;
	ImageView mWaterMark;
	ImageView mBackgroud;
	TextureVideoView.MediaPlayerListener mListener;
	boolean bPause;
	Handler handler;
	public boolean isInit;
	XBaseActivity mAct;
	
	/**
	 * Set when the posted task shows the watermark, and cleared by stop and at video end.
	 */
	boolean bShowWaterMark ;

	public int defaultWaterMark;
	 
	public int defaultPlayBtn;

	public WaterMarkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	 
	public WaterMarkVideoView(Context context) {
		super(context);
		initView(context);
	} 

	public WaterMarkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The hosting context must be an XBaseActivity, or this cast throws.
		this.mAct = (XBaseActivity) context;
		this.handler = new Handler();
		
		LayoutInflater.from(context).inflate(R.layout.simple_videoview, this);
		mTextureView = (TextureVideoView) findViewById(R.id.video_view);
		mTextureView.setListener(this);
		mWaterMark = (ImageView) findViewById(R.id.img_watermark);

		mBackgroud = (ImageView) findViewById(R.id.img_thumbnail);
		
		mTextureView.setOnClickListener(new Click());
		mWaterMark.setOnClickListener(new Click());
		// These ids are public, so callers may swap the default watermark and play-button
		// drawables after construction.
		defaultWaterMark =  R.drawable.water_mark_default;
		defaultPlayBtn =  R.drawable.btn_video_play_selector;
		
		
	}
	
	public void destroy(){
		mTextureView.destroy();
	}

	public void setDataSource(String path) {
		mTextureView.setDataSource(path);
	}

	public void play() {
		ILog.d("pause=");
		mTextureView.play();
		if(bShowWaterMark){
			showWaterMark();
		}else{
			// The watermark is not shown yet, so its timer is reposted from the current position
			// and the overlay, which may hold the play button, is hidden.
			if(mWaterMarkUrl != null){
				setWaterMarkTask();
			}
			mWaterMark.setVisibility(GONE);
		} 
	}

	public void pause() {
		ILog.d("pause=");
		mTextureView.pause();
		// A watermark already on screen needs no cancel, since showPlaybackBtn below swaps the
		// shared overlay to the play button anyway.
		if(mWaterMarkUrl != null&& !bShowWaterMark){
			removeTask();
		}
		showPlaybackBtn();
		if (mAct!=null) {
			mAct.onEvent(StatisticKey.EVENT_VIDEO_PAUSE);
		}
	}
	
	public void stop(){
		
		mTextureView.stop();
		
		// With the flag just cleared, the check below cancels pending posts whenever a URL is set.
		bShowWaterMark = false;
		if(mWaterMarkUrl != null&& !bShowWaterMark){
			removeTask();
		} 
	}

	public void setLooping(boolean isLooping) {
		mTextureView.setLooping(isLooping);
	}

	public void seekTo(int s) {
		mTextureView.seekTo(s);
	}

	public int getDuration() {
		return mTextureView.getDuration();
	}

	public void setListener(TextureVideoView.MediaPlayerListener listener) {
		mListener = listener;
	}
	
	
	public TextureVideoView.State getStat(){
		return mTextureView.getStat();
	}
	
	private int totalDuration;

	@Override
	public void onVideoPrepared() {
		if (mListener != null) {
			mListener.onVideoPrepared();
		}
		totalDuration = mTextureView.getDuration();
		if(mWaterMarkUrl != null&&totalDuration>0){
			// The delay is the remaining time minus 2000 ms: for a 15000 ms clip at position 0 the
			// watermark shows at 13000 ms; for clips under 2 s the delay is negative and the task
			// runs as soon as the handler's queue reaches it.
			handler.postDelayed(new TaskSetWaterMark(), (totalDuration - mTextureView.getCurrentPosition())-2000);//logo提前2秒出现
		} 
		ILog.d("WaterMarkVideoView onVideoPrepared totalDuration="+totalDuration);
		isInit = true;
	}

	@Override
	public void onVideoEnd() {
		ILog.d("WaterMarkVideoView onVideoEnd=");
		if (mListener != null) {
			mListener.onVideoEnd();
		}
		bShowWaterMark = false;
		if (isInit) {  
				mWaterMark.setVisibility(VISIBLE);
				mWaterMark.setImageResource(defaultPlayBtn);
		}
	}

	String mWaterMarkUrl;

	public void setWaterMark(String url) {
		mWaterMarkUrl = url;
	}

	public void setWaterMarkTask() {	
		ILog.d("totalDuration time="+totalDuration);
		ILog.d("setWaterMarkTask total="+(totalDuration - mTextureView.getCurrentPosition()));
		if(mWaterMarkUrl != null&&totalDuration>0){
			handler.postDelayed(new TaskSetWaterMark(), (totalDuration - mTextureView.getCurrentPosition())-2000);
		}
	}
	
	public void removeTask(){
		ILog.d("removeTask ");
		// A null token removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
	}

	private void showPlaybackBtn() {
		mWaterMark.setVisibility(VISIBLE);
		mWaterMark.setImageResource(defaultPlayBtn);
	}

	private void showWaterMark() {
		ILog.d("showWaterMark="+mWaterMarkUrl);
		if(mWaterMarkUrl != null){
			bShowWaterMark = true;
			mWaterMark.setVisibility(VISIBLE);
			// The literal "default" picks the bundled drawable, and any other value is loaded as a
			// web image.
			if("default".equals(mWaterMarkUrl)){
				mWaterMark.setImageResource(defaultWaterMark);
			}else{
				BaseImageLoader.loadWebImage(getContext(), mWaterMark, 0, mWaterMarkUrl);
			} 
		}

	}

	class Click implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The overlay toggles playback by the current state, while a tap on the video surface
			// only pauses.
			if (v.getId() == R.id.img_watermark) {
				if (getStat() == TextureVideoView.State.PLAY) {
					WaterMarkVideoView.this.pause();
					if (mAct!=null) {
						mAct.onEvent(StatisticKey.EVENT_VIDEO_PAUSE);
					}
				} else {
					WaterMarkVideoView.this.play();
					if (mAct!=null) {
						mAct.onEvent(StatisticKey.EVENT_VIDEO_PLAY);
					} 
				}
			} else {
				WaterMarkVideoView.this.pause();
				if (mAct!=null) {
					mAct.onEvent(StatisticKey.EVENT_VIDEO_PAUSE);
				} 
			}

		}
	}

	class TaskSetWaterMark implements Runnable {
		@Override
		public void run() {
			 
			showWaterMark();
		}
	}

}
