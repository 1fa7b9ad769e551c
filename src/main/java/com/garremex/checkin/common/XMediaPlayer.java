/*
 * Plays one video, given as a path or URL, on a supplied SurfaceView through a single MediaPlayer,
 * and the surface's lifecycle drives the player. The caller sets the path with setPath. When the
 * surface is created, surfaceCreated marks it ready and calls playVideo, which resets the player,
 * binds the source and display, and prepares it; onPrepared then starts playback. Completion and
 * surface destruction both run doCleanUp to stop the player and clear recorded state. Destruction
 * also releases the player, and playVideo creates a new one for the next surface.
 */
package com.garremex.checkin.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pridatra.common.ILog;
import com.garremex.checkin.adapter.ViewHolderDiaryItem;

import java.io.IOException;

@SuppressLint("NewApi")
public class XMediaPlayer implements
		android.media.MediaPlayer.OnBufferingUpdateListener,
		android.media.MediaPlayer.OnCompletionListener,
		android.media.MediaPlayer.OnPreparedListener,
		android.media.MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback
{
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private int mVideoWidth;
	private int mVideoHeight;
	String videoPath;
	private int currentPlay = 0;
	private int position;
	private boolean justBack = false; 
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	ViewHolderDiaryItem mItem;
	/**
	 * Registers this object on the surface holder and creates the player at once. Nothing plays
	 * until a path is set and the surface exists.
	 */
	public XMediaPlayer(ViewHolderDiaryItem item , SurfaceView surfaceView) {
		mItem = item ; 
		mPreview = surfaceView ;
		holder = mPreview.getHolder();
		initVideoView();
		ILog.d("new  XMediaPlayer::::::");
	}

	/**
	 * Set true by surfaceCreated and false by surfaceDestroyed. While it is false, playVideo does
	 * nothing, because the display cannot be attached without a live surface.
	 */
	boolean init;

	private void initVideoView() {
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		holder.setFormat(PixelFormat.RGBA_8888);// 透明
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFixedSize(480, 480);
		initMediaPlayer();
	}

	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
	}

	public void setPath(String url) {
		videoPath = url;
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public void playVideo() {
		if(videoPath == null)
			return ; 
		if(!init)
			return ; 
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		// reset returns a player that already played to the idle state, so setDataSource is
		// allowed on it again.
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setDataSource(videoPath);
			mMediaPlayer.setDisplay(holder);
			// prepare blocks until the source is ready, and starting is left to onPrepared. Any
			// failure is printed and leaves the player unprepared, so nothing starts.
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewinds to the start and plays again without preparing, so the player must still be prepared
	 * or completed, not released.
	 */
	public void replay() {
		mMediaPlayer.seekTo(0);
		mMediaPlayer.start();
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		ILog.d("onBufferingUpdate percent:" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		ILog.d("onCompletion called");
		doCleanUp();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		ILog.d("onVideoSizeChanged called" + " width=" + width );
		// The player may report 0x0 when there is no video or the size is not yet known. Such
		// reports are ignored so that earlier dimensions stay in place.
		if (width == 0 || height == 0) {
			ILog.d("invalid video width(" 
					+ width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		ILog.d("onPrepared called");
		holder.setFixedSize(480, 480);
		mIsVideoReadyToBePlayed = true;
		// Guards against the player having already been released and set to null by
		// surfaceDestroyed.
		if (mMediaPlayer != null)
			mMediaPlayer.start();
	}

	/**
	 * Zeroes the recorded size, position and ready flags but keeps the player object, so playVideo
	 * can reset and reuse it.
	 */
	public void doCleanUp() {
		position = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		try {
			// stop is called only while playing. isPlaying can throw IllegalStateException in some
			// player states; that is caught and printed.
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		ILog.d("surfaceChanged called" + i + "  " + j + "   " + k);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		ILog.d("surfaceDestroyed called");

		doCleanUp();
		// Clearing init lets a later surfaceCreated start playback again. The player is set to
		// null whether or not release throws.
		init = false;
		try {
			mMediaPlayer.release();
			mMediaPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ILog.d("surfaceCreated called");
		// The init check keeps playback from starting twice if surfaceCreated repeats with no
		// surfaceDestroyed in between.
		if(!init){
			init = true;
			try {
				ILog.d("surfaceCreated    player========");
				playVideo();
				// Seeks to position, which doCleanUp resets to 0.
				mMediaPlayer.seekTo(position);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 取视频某一时刻的帧
	 * @param context
	 * @param keyByTime 毫秒
	 * @param selectPath
	 * @return 失败时为null
	 */
	private Bitmap getThumbnail(Context context, long keyByTime, Uri selectPath) {

		Bitmap bmp = null;
		MediaMetadataRetriever retr = new MediaMetadataRetriever();

		try {
			retr.setDataSource(context, selectPath);
			// getFrameAtTime takes microseconds, so the milliseconds are scaled by 1000. For
			// example, 2500 ms becomes 2,500,000.
			bmp = retr.getFrameAtTime(1000 * keyByTime);
		} catch (RuntimeException e) {
			Log.d("SecVideoWidgetProvider", "getThumbnail" + " localRuntimeException");
		}
		return bmp;
	}

}
