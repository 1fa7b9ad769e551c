package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.view.TextureVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The clip player used by the video preview/record screens: play() waits for the file and the surface. */
public class VideoViewTest extends AppTest {

	@Test
	public void playStartsOnceReadyAndStopThenPlayRestartsFromTheBeginning() {
		// The shadow player needs media info for this path before it can prepare it: 8000 ms long
		// with no preparation delay, which is the 8000 getDuration reports below.
		String path = "/sdcard/clip.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
		// An array, so that the anonymous listener can count its calls.
		final int[] prepared = new int[1];
		TextureVideoView view = new TextureVideoView(RuntimeEnvironment.getApplication());
		view.setListener(new TextureVideoView.MediaPlayerListener() {
			@Override
			public void onVideoPrepared() {
				prepared[0]++;
			}

			@Override
			public void onVideoEnd() {
			}
		});
		assertEquals(TextureVideoView.State.UNINITIALIZED, view.getStat());

		view.setDataSource(path);
		view.play();
		// The main looper runs its pending work here; only after this has onVideoPrepared fired.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prepared[0]);
		assertEquals(8000, view.getDuration());
		assertEquals(TextureVideoView.State.UNINITIALIZED, view.getStat()); // no surface yet

		view.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		assertEquals(TextureVideoView.State.PLAY, view.getStat());

		// The seek to 3000 must not survive stop: the position is back at 0, and play starts over.
		view.seekTo(3000);
		view.stop();
		assertEquals(TextureVideoView.State.STOP, view.getStat());
		assertEquals(0, view.getCurrentPosition());
		view.play();
		assertEquals(TextureVideoView.State.PLAY, view.getStat());

		view.pause();
		assertEquals(TextureVideoView.State.PAUSE, view.getStat());
		view.destroy();
		assertEquals(TextureVideoView.State.UNINITIALIZED, view.getStat());
	}
}
