package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.pridatra.common.ILog;

import java.io.IOException;

/**
 * 用 MediaPlayer 在 TextureView 上播放本地视频。
 * 数据源准备好且画面可用后才真正开始播放；在此之前调用的 play() 会被记住。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public enum State {
		UNINITIALIZED, PLAY, PAUSE, STOP, END
	}

	public interface MediaPlayerListener {
		public void onVideoPrepared();

		public void onVideoEnd();
	}

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private State mState = State.UNINITIALIZED;
	private MediaPlayerListener mListener;
	/**
	 * Playback starts only when the source is set, the player is prepared, the surface is
	 * available and play() was requested. Whichever of onPrepared, play() or
	 * onSurfaceTextureAvailable comes last calls start().
	 */
	private boolean mIsDataSourceSet;
	private boolean mIsVideoPrepared;
	private boolean mIsViewAvailable;
	private boolean mIsPlayCalled;
	private boolean mLooping;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public void setListener(MediaPlayerListener listener) {
		mListener = listener;
	}

	/**
	 * The player is reused through reset(). State flags are cleared so a pending play from the
	 * previous source does not carry over.
	 */
	public void setDataSource(String path) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.reset();
		}
		mState = State.UNINITIALIZED;
		mIsVideoPrepared = false;
		mIsPlayCalled = false;
		// If the surface already exists it is attached now; otherwise onSurfaceTextureAvailable
		// attaches it later.
		if (mSurface != null) {
			mMediaPlayer.setSurface(mSurface);
		}
		try {
			mMediaPlayer.setDataSource(path);
		} catch (IOException e) {
			ILog.d("TextureVideoView setDataSource failed " + path);
			// On failure no prepare is started, so a later play() cannot begin playback.
			return;
		}
		mIsDataSourceSet = true;
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mIsVideoPrepared = true;
				// Applies a looping choice made before preparation finished.
				mp.setLooping(mLooping);
				if (mListener != null) {
					mListener.onVideoPrepared();
				}
				if (mIsPlayCalled && mIsViewAvailable) {
					start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion, the next start() first seeks back to 0.
				mState = State.END;
				mIsPlayCalled = false;
				if (mListener != null) {
					mListener.onVideoEnd();
				}
			}
		});
		// Prepares off the UI thread; onPrepared runs once the player is ready.
		mMediaPlayer.prepareAsync();
	}

	public void play() {
		if (!mIsDataSourceSet) {
			return;
		}
		mIsPlayCalled = true;
		if (mIsVideoPrepared && mIsViewAvailable) {
			start();
		}
	}

	/**
	 * Already playing is a no-op. From STOP or END it rewinds to the beginning.
	 */
	private void start() {
		if (mState == State.PLAY) {
			return;
		}
		if (mState == State.STOP || mState == State.END) {
			mMediaPlayer.seekTo(0);
		}
		mMediaPlayer.start();
		mState = State.PLAY;
	}

	public void pause() {
		// Clearing the request stops a later onPrepared or surface callback from restarting
		// playback.
		mIsPlayCalled = false;
		if (mState == State.PLAY) {
			mMediaPlayer.pause();
			mState = State.PAUSE;
		}
	}

	public void stop() {
		mIsPlayCalled = false;
		if (mState == State.PLAY || mState == State.PAUSE) {
			// Stop is pause plus rewind. The player stays prepared, so play() resumes without
			// preparing again.
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(0);
			mState = State.STOP;
		}
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
		if (mIsVideoPrepared) {
			mMediaPlayer.setLooping(looping);
		}
	}

	public void seekTo(int msec) {
		if (mIsVideoPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public int getDuration() {
		// 0 until prepared, since the player has no duration before then.
		return mIsVideoPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mIsVideoPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public State getStat() {
		return mState;
	}

	/**
	 * After this, setDataSource creates a new player. mSurface is kept and attached to that
	 * player.
	 */
	public void destroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mState = State.UNINITIALIZED;
		mIsDataSourceSet = false;
		mIsVideoPrepared = false;
		mIsPlayCalled = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		mIsViewAvailable = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(mSurface);
			if (mIsVideoPrepared && mIsPlayCalled) {
				start();
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mIsViewAvailable = false;
		if (mMediaPlayer != null) {
			// Pauses and detaches the surface before releasing it. Returning true lets TextureView
			// release the SurfaceTexture itself.
			pause();
			mMediaPlayer.setSurface(null);
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
