package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.activity.CaptureActivity;
import com.garremex.checkin.activity.ScanResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Scan-to-sign-in: a QR code in a camera frame opens ScanResultActivity with the code's text. */
@SuppressWarnings("deprecation")
public class ScanTest extends AppTest {

	/** An NV21 preview frame showing the QR code of text. */
	private static byte[] frame(String text, int size) throws Exception {
		// A size x size module matrix, one pixel per module.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 layout: size² luma bytes plus half as many chroma bytes. Example: 240 gives 57600 +
		// 28800 = 86400.
		byte[] yuv = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				yuv[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
		// Chroma 128 means no color, so the frame is plain grey levels.
		for (int i = size * size; i < yuv.length; i++)
			yuv[i] = (byte) 128;
		return yuv;
	}

	@Test
	public void qrCodeInPreviewOpensScanResultWithItsText() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final CaptureActivity capture = launch(CaptureActivity.class, null);
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		// The preview size must match the frame's 240x240, or the decoder reads the bytes with the
		// wrong width.
		p.setPreviewSize(240, 240);
		camera.setParameters(p);

		// The frame is fed in directly. Decoding finishes off the main thread, which is why the
		// test waits for the next activity.
		capture.onPreviewFrame(frame("sign-token-42", 240), camera);
		waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null);

		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sign-token-42", next.getStringExtra("url"));
		camera.release();
	}
}
