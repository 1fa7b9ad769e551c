/*
 * Wraps a native library, loaded once when the class initializes, behind one lazily created shared
 * instance. Video and audio each take an init call with their settings, byte buffers through an
 * encode call, and a release call. saveThumbnail turns the NV21 thumbnail bytes from the native
 * side into a JPEG file, and writes nothing when they are null.
 */
package com.taldelor.video;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.File;
import java.io.FileOutputStream;

public class TaldelorVideoNative {

	private static TaldelorVideoNative instance = null;

	private Bitmap thumbnailBitmap;

	private TaldelorVideoNative() {
	}

	public static TaldelorVideoNative getInstance() {
		if (instance == null) {
			instance = new TaldelorVideoNative();
		}
		return instance;
	}

	static {
		System.loadLibrary("TaldelorNativeVideo_so");
	}

	public native void initVideo(String filePath, String outputFile,int videoWidth, int videoHeight, int videoBitrate,
			int frameRate, int keyFrameInterval, int jpegQuality);

	public native void encodeVideo(byte[] data);

	public native void releaseVideo();

	public native void initAudio(int aacProfile,int sampleRate, int channelNum,
			int audioBitrate, int encoderKey,String path) throws IllegalArgumentException;

	public native void encodeAudio(byte[] data);

	public native void releaseAudio();

	public native byte[] getThumbnailData();

	public native void stop(String filePath, String thumbnailPath, String words,
			int lenth);
	
	public void saveThumbnail(String outputFile ,int videoWidth, int videoHeight) {
		if(thumbnailBitmap == null) {
			byte[] thumbnailData = getThumbnailData();
			if(thumbnailData != null) {
				// NV21 holds width*height*3/2 bytes, so a 320x320 frame is 153600 bytes, and the
				// sizes passed must match the data. The constructor sits outside the try, so its
				// exceptions reach the caller.
				YuvImage yuvImage = new YuvImage(thumbnailData, ImageFormat.NV21, videoWidth, videoHeight, null); 
				try {
					File thumbnailFile = new File(outputFile);
					// Any old file is deleted first, and the whole frame is written at JPEG
					// quality 100. Write failures are only printed.
					if(thumbnailFile.exists())
						thumbnailFile.delete();
					FileOutputStream fos = new FileOutputStream(thumbnailFile);
					yuvImage.compressToJpeg(new Rect(0, 0, videoWidth, videoHeight), 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
