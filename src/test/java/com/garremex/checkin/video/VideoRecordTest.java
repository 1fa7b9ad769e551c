package com.garremex.checkin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.ApplyWaterMarkActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.PersonalInfoActivity;
import com.garremex.checkin.activity.VideoDescInputActivity;
import com.garremex.checkin.activity.VideoRecordActivity;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.Diary_Video;
import com.garremex.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Recording a clip (VideoRecordActivity over TaldelorVideoSDK and the native stand-in). The recorder and the
 * screen measure time with System.currentTimeMillis(): they are instrumented so that it reads Robolectric's
 * clock, and the tests move that clock instead of waiting.
 */
@Config(instrumentedPackages = { "com.taldelor.video.CameraRecorder", "com.garremex.checkin.activity.VideoRecordActivity" },
		shadows = VideoRecordTest.ScaledFrames.class)
public class VideoRecordTest extends AppTest {

	/** ThumbnailUtils asks for a scaled frame with BitmapParams; Robolectric's shadow only has the older form. */
	@Implements(MediaMetadataRetriever.class)
	public static class ScaledFrames extends ShadowMediaMetadataRetriever {
		/**
		 * BitmapParams is dropped: frames registered with addScaledFrame are found by time and
		 * size alone, so the newer call gets the same bitmap.
		 */
		@Implementation
		protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
				MediaMetadataRetriever.BitmapParams params) {
			return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
		}
	}

	/** The microphone: 44.1 kHz mono 16-bit PCM as fast as Robolectric's clock moves, nothing while it stands. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		final long start = SystemClock.uptimeMillis();
		long delivered;
		volatile long drainedAt = -1; // clock time up to which everything was read and handled

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			long now = SystemClock.uptimeMillis();
			// 44100 samples a second, 2 bytes each. Example: 200 ms of clock owes 44100 * 2 * 200
			// / 1000 = 17640 bytes.
			long owed = (now - start) * 44100 * 2 / 1000 - delivered;
			// Rounded down to an even count so a 16-bit sample is never split; a single owed byte
			// therefore reads as 0.
			int n = (int) Math.min(size, owed) & ~1;
			// Nothing owed means the reader is level with the clock; that moment is what drain()
			// waits for.
			if (n == 0) {
				drainedAt = now;
				try {
					// A real millisecond's pause, so the recorder's read loop does not spin while
					// the clock stands still.
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				return 0;
			}
			delivered += n;
			return n;
		}

		/** Waits until the recorder took the sound up to the clock's present. */
		void drain() {
			// Real-time limit. If the recorder stops reading, drain gives up after 5 s instead of
			// hanging, and it does not fail.
			long end = System.currentTimeMillis() + 5000;
			while (drainedAt < SystemClock.uptimeMillis() && System.currentTimeMillis() < end)
				Thread.yield();
		}
	}

	static Microphone mic;

	@Before
	public void microphone() {
		// A new source for every test, so start and delivered never carry over. The field is
		// static so hold() can reach it.
		ShadowAudioRecord.setSource(mic = new Microphone());
	}

	// Size of one 640x480 YUV 4:2:0 frame: 640 * 480 * 3 / 2 = 460800 bytes.
	static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

	static void idle(long ms) {
		// Moves Robolectric's clock and runs what falls due on the main looper. The instrumented
		// recorder reads this clock too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Camera camera(VideoRecordActivity rec) {
		// Both fields are read by name, so renaming either one breaks every test here.
		Object sdk = ReflectionHelpers.getField(rec, "mTaldelorVideoSDK");
		return ReflectionHelpers.getField(sdk, "camera");
	}

	/** Holds the record button for ms milliseconds of the camera's clock, a preview frame every 200 ms. */
	static void hold(VideoRecordActivity rec, long ms) {
		View btn = rec.findViewById(R.id.btn_record);
		btn.performLongClick();
		Camera cam = camera(rec);
		// Each step sends a frame, moves the clock at most 200 ms and waits until the sound has
		// caught up. Example: 1800 ms is 9 steps; 1700 ms would end with a 100 ms step.
		for (long t = 0; t < ms; t += 200) {
			shadowOf(cam).invokePreviewCallback(FRAME);
			idle(Math.min(200, ms - t));
			mic.drain();
		}
		// A final frame at the end time, so the segment's last picture is stamped with the full
		// ms.
		shadowOf(cam).invokePreviewCallback(FRAME);
		idle(0);
		// Lifting the finger ends the segment. Only the action matters here; the position is 0,0.
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** What the device's decoder would tell about the finished clip: its size, length and a frame. */
	static void registerClip(String path, int durationMs) {
		DataSource ds = DataSource.toDataSource(path);
		// The decoder answers are keyed by the file path, so they must be registered before the
		// screen opens the clip.
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		// The frame sits at the clip's midpoint in microseconds. Example: 3400 ms gives 1,700,000
		// µs.
		ShadowMediaMetadataRetriever.addScaledFrame(ds, durationMs * 1000L / 2, 512, 384,
				Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	static void done(final VideoRecordActivity rec) {
		String path = ReflectionHelpers.getField(rec, "mVideoFilePath");
		// Every caller gets 3400 ms, whatever was held. The 15 s test still expects 15, so its
		// saved length comes from somewhere else.
		registerClip(path, 3400);
		rec.findViewById(R.id.btn_done).performClick();
		// Done is handled off the main thread; the filter bar showing means the clip is ready.
		waitUntil(() -> rec.findViewById(R.id.layout_filter_bottom).getVisibility() == View.VISIBLE);
	}

	static ViewGroup strip(Activity a) {
		return (ViewGroup) a.findViewById(R.id.recyclerview_horizantal);
	}

	@Test
	public void recordFromTheLibraryWithWatermarkAndDescriptionAndSave() {
		Store.Coach coach = loggedIn("周教练");
		// Setting a watermark URL adds the coach's own entry as the fourth item of the strip.
		coach.watermarkUrl = server.fileUrl("wm-" + coach.id + ".png");
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.video_layout).performClick();
		idle(0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_no_video).getVisibility());
		home.findViewById(R.id.btn_right).performClick();
		final VideoRecordActivity rec = open(home, VideoRecordActivity.class);

		// two segments, 1.6 s + 1.8 s
		hold(rec, 1600);
		// 1.6 + 1.8 = 3.4 s, past the 3 s that done requires.
		hold(rec, 1800);
		// Two presses from the start leave the flash in torch mode.
		rec.findViewById(R.id.btn_flash).performClick();
		rec.findViewById(R.id.btn_flash).performClick();
		assertEquals("torch", camera(rec).getParameters().getFlashMode());
		done(rec);

		// the clip loops in the preview with the default watermark; the strip: apply, none, default, the coach's own
		WaterMarkVideoView player = (WaterMarkVideoView) ((ViewGroup) rec.findViewById(R.id.camera_preview)).getChildAt(0);
		assertNotNull(player);
		// The strip is filled asynchronously; four entries means the coach's own watermark has
		// arrived.
		waitUntil(() -> strip(rec).getChildCount() == 4);
		assertEquals("申请水印\n无\n教练宝\n周教练\n", texts(strip(rec)));
		strip(rec).getChildAt(3).performClick();
		assertEquals(coach.watermarkUrl, ReflectionHelpers.getField(rec, "mWaterMarkUrl"));
		strip(rec).getChildAt(0).performClick(); // apply for a watermark of one's own
		ApplyWaterMarkActivity apply = next(rec, ApplyWaterMarkActivity.class);
		apply.findViewById(R.id.btn_enter).performClick();
		// The apply screen only leads on to PersonalInfoActivity. The watermark picked before
		// stays selected.
		assertEquals(PersonalInfoActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		assertEquals(coach.watermarkUrl, ReflectionHelpers.getField(rec, "mWaterMarkUrl"));

		// description
		rec.findViewById(R.id.txt_tips).performClick();
		// Opened through open() so that back() can hand its result to the recorder.
		VideoDescInputActivity desc = open(rec, VideoDescInputActivity.class);
		((EditText) desc.findViewById(R.id.edt_desc)).setText("侧身传球");
		desc.findViewById(R.id.btn_save).performClick();
		back(rec, desc);
		assertEquals("侧身传球", texts(rec.findViewById(R.id.txt_tips)).trim());

		rec.findViewById(R.id.btn_save).performClick();
		List<Diary_Video> rows = CheckInApp.getDaoSession(app()).getDiary_VideoDao().loadAll();
		assertEquals(1, rows.size());
		Diary_Video v = rows.get(0);
		assertEquals("侧身传球", v.get_video_desc());
		assertEquals(coach.watermarkUrl, v.get_video_watermark_url());
		assertEquals(4, (int) v.get_video_duration()); // 3.4 s, rounded up
		assertTrue(new File(v.get_local_path()).length() > 0);
		assertTrue(new File(v.get_img_thumbnail()).length() > 0);
		back(home, rec);
		assertEquals(View.GONE, home.findViewById(R.id.layout_no_video).getVisibility());
		assertEquals("侧身传球\n", texts(home.findViewById(R.id.gridview)));
	}

	@Test
	public void doneBeforeThreeSecondsDoesNothingAndDeleteStartsOver() {
		loggedIn("郑教练");
		final VideoRecordActivity rec = launch(VideoRecordActivity.class, null);
		// 1.4 s is under the 3 s minimum, so done leaves the record bar in place.
		hold(rec, 1400);
		rec.findViewById(R.id.btn_done).performClick();
		assertEquals(View.VISIBLE, rec.findViewById(R.id.layout_record_bottom).getVisibility());
		assertEquals(View.GONE, rec.findViewById(R.id.layout_filter_bottom).getVisibility());

		rec.findViewById(R.id.btn_drop).performClick(); // delete: the recorder drops the segment and starts again
		// While the recorder restarts after the delete, the record button stays disabled.
		assertFalse(rec.findViewById(R.id.btn_record).isEnabled());
		waitUntil(() -> rec.findViewById(R.id.btn_record).isEnabled());
		hold(rec, 2000);
		rec.findViewById(R.id.btn_done).performClick();
		assertEquals(View.VISIBLE, rec.findViewById(R.id.layout_record_bottom).getVisibility()); // 2 s since the delete
		// 2.0 + 1.4 = 3.4 s counted since the delete.
		hold(rec, 1400);
		done(rec);
		// Only time after the delete counts: 3400, not 1400 + 3400 = 4800.
		assertEquals(3400, (int) ReflectionHelpers.getField(rec, "lastRecordTime"));
	}

	@Test
	public void aClipHeldPastTheCapIsSavedWithItsFifteenSeconds() {
		loggedIn("冯教练");
		final VideoRecordActivity rec = launch(VideoRecordActivity.class, null);
		hold(rec, 9000);
		// 9 + 8 = 17 s held, and only 15 are kept.
		hold(rec, 8000); // the recorder stops itself at 15 s while the button is still held
		done(rec);
		rec.findViewById(R.id.btn_save).performClick();
		assertEquals(15, (int) CheckInApp.getDaoSession(app()).getDiary_VideoDao().loadAll().get(0).get_video_duration());
	}

	@Test
	public void leavingTheRecorderAfterAClipDoesNotCountTheClipTwice() {
		loggedIn("卫教练");
		ActivityController<VideoRecordActivity> screen = Robolectric.buildActivity(VideoRecordActivity.class,
				new Intent(app(), VideoRecordActivity.class)).setup();
		final VideoRecordActivity rec = screen.get();
		hold(rec, 3400);
		screen.pause().resume(); // e.g. a call comes in between the clip and done
		done(rec);
		rec.findViewById(R.id.btn_save).performClick();
		// 3.4 s rounds up to 4. Had the clip been counted twice, 6.8 s would have given 7.
		assertEquals(4, (int) CheckInApp.getDaoSession(app()).getDiary_VideoDao().loadAll().get(0).get_video_duration());
	}

	// Static and keyed by child activity. An entry leaves only through back().
	static final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();

	/** The activity `from` started last, launched; its request is kept to hand its result back. */
	static <T extends Activity> T open(Activity from, Class<T> c) {
		// Peeking leaves the intent queued, so next() can still launch the child from it.
		Intent in = shadowOf(from).peekNextStartedActivity();
		T child = next(from, c);
		requests.put(child, in);
		return child;
	}

	/** Hands the finished child's result to the activity (or fragment) that started it. */
	static void back(Activity from, Activity child) {
		// Lets the child's finish() run before checking it.
		idle(0);
		assertTrue(child.isFinishing());
		// The result goes back with the child's original request, as the system would return it.
		shadowOf(from).receiveResult(requests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(0);
	}
}
