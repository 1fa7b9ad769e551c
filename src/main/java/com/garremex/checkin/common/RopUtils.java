package com.garremex.checkin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.garremex.checkin.R;
import com.pridatra.common.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RopUtils {

	/**
	 * 请求签名：secret + 按参数名排序的 名值对 + secret 的SHA1，大写十六进制（不含sign本身）
	 */
	public static String sign(Map<String, String> paramValues, String secret) {
		// Removing from a copy leaves the caller's map unchanged.
		List<String> names = new ArrayList<String>(paramValues.keySet());
		names.remove("sign");
		// Natural String order is case-sensitive, so "Z" sorts before "a".
		Collections.sort(names);
		StringBuilder sb = new StringBuilder(secret);
		for (String name : names) {
			// No separators are added, and a null value is appended as "null". Example: secret "s"
			// with {b:"2", a:"1"} hashes "sa1b2s".
			sb.append(name).append(paramValues.get(name));
		}
		sb.append(secret);
		return toHex(digest("SHA-1", sb.toString())).toUpperCase();
	}

	/** 32位小写MD5 */
	public static String getMD5String(String s) {
		// 16 digest bytes give 32 hex characters.
		return toHex(digest("MD5", s));
	}

	private static byte[] digest(String algorithm, String s) {
		try {
			return MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking maps negative bytes to 0 to 255, so each byte gives exactly two digits:
			// (byte) -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean isNetEnabled(Context context) {
		return DeviceInfo.isNetWorkEnable(context);
	}

	/** dip转px */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero. At density 1.5, 3 dip gives 5 px and -3 dip gives -5 px.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	/** 屏幕宽度(px) */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 按图片文件大小给出重新压缩的质量，小图返回0表示不必降低质量 */
	public static int getCompressQuality(String path) {
		// length() is 0 for a missing file, so the result is 0. A 2.5 MB file gives 50; a 500 KB
		// file gives 85.
		long size = new File(path).length();
		if (size > 2 * 1024 * 1024) {
			return 50;
		} else if (size > 1024 * 1024) {
			return 70;
		} else if (size > 300 * 1024) {
			return 85;
		}
		return 0;
	}

	public static int getAPIVersion() {

		return Build.VERSION.SDK_INT;
	}

	/** 应用版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 进入新页面的切换动画 */
	public static void showInAnim(Activity act) {
		act.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
	}

	/** 返回上一页面的切换动画 */
	public static void showOutAnim(Activity act) {
		act.overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
	}

	/** 删除文件或整个目录 */
	public static void DeleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		// listFiles is null for a plain file, so only directories recurse. Children go first
		// because a non-empty directory can't be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				DeleteFile(f);
			}
		}
		file.delete();
	}

	/** 裁剪图片（1:1），结果以"data"返回 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** 拍照，照片存入f */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/** 以当前时间命名的照片文件名 */
	public static String getPhotoFileName() {
		// The quotes keep IMG literal. Names change only once per second, so two photos in the
		// same second share a name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** 读取照片的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Mirrored and transposed orientations fall through and return 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 旋转图片后保存到path */
	public static void rotaingImageView(String path, Bitmap bitmap, CompressFormat format, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap can return the source itself, so only a new bitmap is recycled. The
		// caller's bitmap is never recycled here.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		saveBitmap(path, rotated, format);
		if (rotated != bitmap) {
			rotated.recycle();
		}
	}

	public static void saveBitmap(String path, Bitmap bitmap, CompressFormat format) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 通知媒体库扫描新文件 */
	public static void sendScanBroadcast(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * content中出现的每个keys（如"@张三"）以指定字号(dp)和颜色显示
	 */
	public static CharSequence getDiffTextSizeStringArray(String content, int textSize, String[] keys, int color) {
		SpannableString ss = new SpannableString(content);
		for (String key : keys) {
			int start = content.indexOf(key);
			// The length check prevents an endless loop, since an empty key matches at every index
			// without advancing.
			while (key.length() > 0 && start >= 0) {
				int end = start + key.length();
				ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// true makes textSize a dp value.
				ss.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the match, so overlapping matches are skipped: "aa" in
				// "aaa" is marked once.
				start = content.indexOf(key, end);
			}
		}
		return ss;
	}

	/** 是否含有汉字 */
	public static boolean containsChinese(String s) {
		// Covers only the basic CJK Unified Ideographs range; extension characters are not
		// matched.
		return java.util.regex.Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
	}

	/** 是否是邮箱地址 */
	public static boolean isEmail(String s) {
		return s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}
}
