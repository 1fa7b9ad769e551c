package com.garremex.checkin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** 按最长边不超过1280读取图片 */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);
        // If the file can't be decoded, both bounds are -1. The loop is then skipped and the
        // second decode returns null.
        int side = Math.max(ops.outWidth, ops.outHeight);
        ops.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For a 4000 px side: 4000, then
        // 2000, then 1000, so inSampleSize ends at 4.
        while (side / ops.inSampleSize > MAX_SIDE) {
            ops.inSampleSize *= 2;
        }
        ops.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, ops);
    }

    /**
     * Returns false if the file can't be opened or compress fails. The stream is closed whenever
     * it was opened.
     */
    public static boolean compressToFile(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
