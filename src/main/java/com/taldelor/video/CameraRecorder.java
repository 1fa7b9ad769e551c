/*
 * Records camera preview frames and microphone audio, hands both to TaldelorVideoNative for
 * encoding, and muxes the result into an MP4 file. Call configure, then setCamera, then start2,
 * which starts three threads. The audio thread encodes PCM reads, the video thread drains
 * frameQueue, and the muxer thread waits for both to finish. Frames and audio are kept only while
 * recording is true, which resume sets and pause, stop2 and the max-duration check clear. stop2
 * clears captureActive and videoActive so both capture loops end; the muxer then writes the AAC
 * track into outputPath and calls the native stop, or deletes the track files if cancel set
 * discarded. Listeners are always posted to the main looper.
 */
package com.taldelor.video;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A class that mainly specializes in managing the recording of videos and
 * audios. Internally calls TaldelorVideoNative to encode the video.
 * 
 */
public class CameraRecorder implements Camera.PreviewCallback {

	/**
	 * Static, so it is shared by every instance; start2 passes it to initVideo.
	 */
	public static int keyFrameInterval = 20;
	
	private int videoWidth; // Recorded video frame width.
	private int videoHeight; // Recorded video frame height.
	private int videoBitrate; // Video's bit rate.
	private int audioBitrate; // The bit rate of the audio.
	private int audioSampleRate; // The rate of audio.
	/**
	 * Static and only read in start2, where it goes to initVideo; it is not assigned anywhere in
	 * this class, so it must be set before start2.
	 */
	public static int frameRate; // Video frame rate.
	public static int profile;

	private String filePath = ""; // Base path from which the .h264 and .aac track paths are derived.
	private String thumbnailPath=""; // The path of the generated thumbnail.
	private String outputPath; // Output video file.
	/**
	 * Computed by finishSegment as frames per second and passed to the native stop. For example,
	 * 300 frames over 10000 ms gives 30, and with a thumbnail (300 + 5) * 1000 / 10000 is still 30
	 * in integer arithmetic.
	 */
	private int segmentDuration;

	/**
	 * onPreviewFrame adds to it on the camera callback thread and VideoEncoder removes from it on
	 * its own thread; the concurrent queue means neither side needs a lock.
	 */
	private ConcurrentLinkedQueue<PreviewFrame> frameQueue;
	private volatile boolean recording; // True while preview frames are being recorded.
	/**
	 * Keeps the AudioRecorder loop running; stop2 clears it, which ends the loop and releases the
	 * audio encoder.
	 */
	private volatile boolean captureActive;
	/**
	 * VideoEncoder keeps polling while this is true and exits once it is false and the queue is
	 * empty.
	 */
	private volatile boolean videoActive;
	/**
	 * Chosen by MuxerTask: when true the track files are deleted and completeListener fires
	 * instead of muxing.
	 */
	private volatile boolean discarded;
	/**
	 * start2 resets it to true; disablePreviewStop turns it off so stop2 leaves the camera preview
	 * running.
	 */
	private boolean stopPreviewOnStop = true;
	private long segmentOffset = 0;

	private Thread videoThread;
	private Thread audioThread;
	private Camera camera;
	private Camera.CameraInfo cameraInfo;
	/**
	 * Counts the frames onPreviewFrame accepted since the last start2, reset or finishSegment;
	 * finishSegment divides it by elapsedTime.
	 */
	public int frameCount;
	/**
	 * Static monitor for the handshake in which start2 waits until the audio thread has started
	 * recording.
	 */
	public static final Object lock = new Object();

	private ProgressListener progressListener;
	private CompleteListener completeListener;
	private StopListener stopListener;
	private CloseListener closeListener;
	/**
	 * Starts at 0, so the first accepted frame always posts progress, because the wall-clock time
	 * is far beyond 0 + callbackInterval.
	 */
	private long lastProgressTime;

	private long maxDuration = -1L; // Limit the recording duration of single
									// video, the units of this value are
									// milliseconds.
	private long elapsedTime = 0L; // The duration of the current recording, the
									// units of this value are milliseconds.
	private volatile long pausedElapsed;
	/**
	 * Wall-clock time of the last resume; onPreviewFrame subtracts it from now.
	 */
	private volatile long startTime = 0L;
	private long callbackInterval = -1L; // callbackInterval The callback
											// interval

	public CameraRecorder() {
		recording = false;
		discarded = false;
		frameCount = 0;
		frameQueue = new ConcurrentLinkedQueue<PreviewFrame>();
	}

	/**
	 * Notified after a recording has been muxed into the output file.
	 */
	public interface StopListener {
		public abstract void onStop();
	}

	/**
	 * Notified after the track files of a cancelled recording were deleted.
	 * 
	 * 
	 */
	public interface CompleteListener {
		public abstract void onComplete();
	}

	/**
	 * Receives the recorded duration in milliseconds.
	 * 
	 * 
	 */
	public interface ProgressListener {
		public abstract void onProgress(long miliseconds);
	}

	/**
	 * Set Stop monitor
	 * 
	 * @param listener
	 */
	public void setStopListener(StopListener listener) {
		stopListener = listener;
	}

	/**
	 * Set Complete monitor
	 * 
	 * @param listener
	 */
	public void setCompleteListener(CompleteListener listener) {
		completeListener = listener;
	}

	/**
	 * Set the monitor to record progress
	 * 
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public void setCallbackInterval(long callbackInterval) {
		this.callbackInterval = callbackInterval;
	}

	/**
	 * Set the camera.
	 * 
	 * @param camera
	 *            The camera to use for recording.
	 */
	public void setCamera(Camera camera, Camera.CameraInfo cameraInfo) {
		this.camera = camera;
		this.cameraInfo = cameraInfo;
		// In buffer mode the camera only delivers frames into buffers queued with
		// Camera.addCallbackBuffer, so the caller must supply them.
		this.camera.setPreviewCallbackWithBuffer(this);
	}

	public void generateThumbnail(String thumbnailPath) {
		// Uses the size set by configure, so call it after configure.
		TaldelorVideoNative.getInstance().saveThumbnail(thumbnailPath, videoWidth,videoHeight);
	}

	/**
	 * Generate a video segment.
	 */
	public void finishSegment() {
		if (thumbnailPath == "") {
			segmentDuration = (int) (frameCount * 1000 / elapsedTime);
		} else {
			segmentDuration = (int) ((frameCount + 5) * 1000 / elapsedTime);
		}
		segmentOffset = 0;
		frameCount = 0;
	}

	/**
	 * Configures the output file, the video frame size and the bit rates.
	 * 
	 * @param outputPath
	 *            The .mp4 file to write; the track files are derived from it.
	 */
	public void configure(String outputPath, int width, int height,
			int videoBitrate, int audioBitrate, int audioSampleRate) {
		// The track paths replace every "mp4" in this string by regex, including in directory
		// names; "/v/a.mp4" becomes "/v/a.h264" and "/v/a.aac".
		this.filePath = outputPath;
		this.outputPath = outputPath;
		this.videoWidth = width;
		this.videoHeight = height;
		this.videoBitrate = videoBitrate;
		this.audioSampleRate = audioSampleRate;
		this.audioBitrate = audioBitrate;
	}

	/**
	 * Same as configure, but it also sets a thumbnail path, which goes to initVideo and makes
	 * finishSegment add 5 frames.
	 */
	public void configureWithThumbnail(String outputPath,
			String thumbnailImgPath, int width, int height, int videoBitrate,
			int audioBitrate, int audioSampleRate) {
		this.filePath = outputPath;
		this.outputPath = outputPath;
		this.thumbnailPath=thumbnailImgPath;
		this.videoWidth = width;
		this.videoHeight = height;
		this.videoBitrate = videoBitrate;
		this.audioSampleRate = audioSampleRate;
		this.audioBitrate = audioBitrate;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Fails unless both capture threads are stopped and a camera is set. It leaves recording
	 * false, so nothing is captured until resume is called. If native init throws, it cancels and
	 * returns without starting any threads.
	 */
	public void start2() throws IOException {
		if (videoActive || captureActive) {
			throw new IllegalStateException(
					"You must first stop the encoder.");
		}
		if (camera == null) {
			throw new IllegalStateException("No camera set.");
		}
		recording = false;
		discarded = false;
		stopPreviewOnStop = true;
		startTime = 0;
		frameCount = 0;
		String aacFilePath = outputPath.replaceAll("mp4", "aac");
		
		try {
			TaldelorVideoNative.getInstance().initVideo(filePath.replaceAll("mp4", "h264"), thumbnailPath, videoWidth,
					videoHeight, frameRate, profile, keyFrameInterval,
					videoBitrate);
			TaldelorVideoNative.getInstance().initAudio(1, audioSampleRate, 1, audioBitrate,
					16, aacFilePath);
		} catch (Exception e) {
			cancel();
			e.printStackTrace();
			return;
		}

		captureActive = true;
		final AudioRecorder audioRunnable = new AudioRecorder();
		audioThread = new Thread(audioRunnable, "AudioThread");
		audioThread.start();
		// Blocks until AudioRecorder has called startRecording; an interrupt is swallowed and
		// start continues.
		synchronized (lock) {
			try {
				while (!audioRunnable.isReady())
					lock.wait();
			} catch (final InterruptedException e) {
			}
		}

		// videoThread must be assigned before the muxer starts, because MuxerTask joins
		// audioThread and videoThread through these fields.
		videoActive = true;
		videoThread = new Thread(new VideoEncoder(), "VideoThread");
		videoThread.start();
		Thread muxThread = new Thread(new MuxerTask(), "MuxerThread");
		muxThread.start();
	}

	/**
	 * Clears only the counters and flags; it does not stop running threads.
	 */
	public void reset() {
		recording = false;
		elapsedTime = 0L;
		startTime = 0L;
		recording = false;
		discarded = false;
		frameCount = 0;
	}

	/**
	 * Does nothing while already recording, so startTime is not reset in the middle of a take.
	 */
	public void resume() {
		if (!recording) {
			startTime = System.currentTimeMillis();
			pausedElapsed = elapsedTime;
			recording = true;
		}
	}

	/**
	 * discarded is set before stop2 so that MuxerTask, once the threads end, deletes the tracks
	 * instead of muxing them.
	 */
	public void cancel() {
		discarded = true;
		stop2();
	}

	/**
	 * Keeps elapsedTime and the threads running; audio reads and preview frames are dropped until
	 * resume.
	 */
	public void pause() {
		recording = false;
	}

	public void disablePreviewStop() {
		stopPreviewOnStop = false;
	}

	/**
	 * Ends both capture loops; the muxer thread then finishes on its own. onClose is posted to the
	 * main thread when a closeListener is set.
	 */
	public void stop2() {
		pause();
		if (camera != null) {
			try {
				if (stopPreviewOnStop) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
				}
			} catch (final Exception e) {
			}
		}
		captureActive = false;
		videoActive = false;
		// 设置为主线程Handler，放到主线程去执行
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (closeListener != null)
					closeListener.onClose();
			}
		});
	}

	public void setMaxDuration(long maxDuration) {
		this.maxDuration = maxDuration;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Drops the frame when paused or once elapsedTime has reached a non-negative maxDuration.
		// In that case it clamps the time and stops recording; for example, maxDuration 10000 and
		// elapsedTime 10033 become 10000.
		if (!(maxDuration < 0 || elapsedTime < maxDuration) || !recording) {
			if (maxDuration >= 0 && elapsedTime >= maxDuration) {
				elapsedTime = maxDuration;
				recording = false;
			}
			return;
		}
		final long now = System.currentTimeMillis();
		final long elapsedUntilNow = now - startTime;
		elapsedTime = pausedElapsed + elapsedUntilNow;
		frameCount++;
		
		// The frame carries the elapsed time at capture and the camera info along with the data.
		frameQueue.offer(new PreviewFrame().set(elapsedTime, data, cameraInfo));

		// Posts when a listener is set, the interval is positive and at least callbackInterval ms
		// have passed since the last post. The runnable reads elapsedTime when it runs on the main
		// thread, not when it was posted.
		if ((progressListener != null && callbackInterval > 0 && lastProgressTime
				+ callbackInterval <= now)
				|| lastProgressTime < 0) {
			lastProgressTime = now;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressListener.onProgress(elapsedTime);
				}
			});
		}
	}

	/**
	 * Captures mono 16-bit PCM at audioSampleRate, using the minimum buffer size the platform
	 * reports, and encodes each read while recording.
	 */
	private class AudioRecorder implements Runnable {

		private AudioRecord audioRecord;
		private volatile boolean ready;

		public AudioRecorder() {
			ready = false;
		}

		public boolean isReady() {
			return ready;
		}

		@Override
		public void run() {
			ready = false;
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			int bufferSize = AudioRecord.getMinBufferSize(audioSampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			ByteBuffer.allocate(bufferSize);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					audioSampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			final byte data[] = new byte[bufferSize];
			int read;
			ByteBuffer buffer;
			byte[] rec = null;
			audioRecord.startRecording();
			// Sets ready under the lock and notifies it, which releases the wait loop in start2.
			synchronized (lock) {
				ready = true;
				lock.notifyAll();
			}
			while (captureActive) {
				read = audioRecord.read(data, 0, data.length);
				if (read > 0) {
					// While paused, successful reads are discarded.
					if (captureActive && recording) {
						// A buffer kept while paused is joined in front of the first read after
						// resuming, then cleared.
						if (rec != null) {
							buffer = ByteBuffer.allocate(rec.length + read);
							buffer.put(rec);
							byte[] d = new byte[read];
							for (int i = 0; i < read; i++) {
								d[i] = data[i];
							}
							buffer.put(d);
							rec = null;
						} else {
							buffer = ByteBuffer.wrap(data, 0, read);
						}

						if (buffer != null) {
							TaldelorVideoNative.getInstance().encodeAudio(buffer.array());
						}
					}
				} else if (captureActive && !recording && rec == null) {
					// Keep the last buffer so it is prepended once recording resumes.
					rec = data.clone();
				}
			}

			// Runs only after stop2 clears captureActive; the native audio side is released after
			// the device.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			TaldelorVideoNative.getInstance().releaseAudio();
		}

	}

	/**
	 * Polls frameQueue without waiting and exits only when the queue is empty and videoActive is
	 * false, so frames queued before stop2 are still encoded.
	 */
	private class VideoEncoder implements Runnable {

		public VideoEncoder() {

		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			boolean end = false;
			while (!end) {
				PreviewFrame previewFrame = (PreviewFrame) frameQueue.poll();
				if (previewFrame == null && !videoActive) {
					end = true;
				} else {
					end = false;
				}
				if (previewFrame != null) {
					TaldelorVideoNative.getInstance().encodeVideo(previewFrame.getData());
				}
			}
			// Called only after the queue is drained.
			TaldelorVideoNative.getInstance().releaseVideo();
		}
	}

	/**
	 * Joins both capture threads first, so the native encoders have been released before the track
	 * files are used.
	 */
	private class MuxerTask implements Runnable {

		@Override
		public void run() {
			try {
				audioThread.join();
			} catch (InterruptedException ignored) {
			}
			try {
				videoThread.join();
			} catch (InterruptedException ignored) {
			}
			try {
				final String audioFilePath = filePath.replaceAll("mp4", "aac");
				final String videoFilePath = filePath.replaceAll("mp4", "h264");

				if (!discarded) {
					// Must run before the native stop, which receives the segmentDuration it
					// computes.
					finishSegment();
					// mp4parser wraps the AAC track into an MP4 at outputPath; the native stop
					// then gets that path together with the h264 and aac paths.
					AACTrackImpl audioTrack = new AACTrackImpl(
							new FileDataSourceImpl(audioFilePath));
					Movie audioMovie = new Movie();
					audioMovie.addTrack(audioTrack);
					Container audioContainer = new DefaultMp4Builder()
							.build(audioMovie);
					FileOutputStream fos = new FileOutputStream(new File(
							outputPath));
					audioContainer.writeContainer(fos.getChannel());
					fos.close();
					
					// finish encode task
					TaldelorVideoNative.getInstance().stop(filePath,
							videoFilePath, audioFilePath, segmentDuration);
				} else {
					// Cancelled take; the results of delete are ignored.
					new File(videoFilePath).delete();
					new File(audioFilePath).delete();
				}
				// 设置为主线程Handler，放到主线程去执行
				Handler handler = new Handler(Looper.getMainLooper());
				if (!discarded) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (stopListener != null)
								stopListener.onStop();
						}
					});					
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (completeListener != null)
								completeListener.onComplete();
						}
					});	
				}
				
			} catch (final Exception ex) {
				// Only printed, so neither stopListener nor completeListener fires when muxing
				// throws.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Notified on the main thread from stop2.
	 */
	public interface CloseListener {
		public abstract void onClose();
	}

}
