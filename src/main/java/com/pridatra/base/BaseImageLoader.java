/*
 * Static helpers that put images into ImageViews. Remote images load through UrlImageViewHelper or
 * Glide, and the Glide calls cache the downloaded source on disk. Local files are decoded straight
 * into a Bitmap, downscaled to about the requested size and optionally cropped into a circle.
 */
package com.pridatra.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class BaseImageLoader
{
	
	public static void init(String filesDir){
		// urlimageviewhelper 1.0.4 没有setCacheDir，缓存目录由它自己管理
	}
	
	public static void setUrlDrawable(ImageView imageView, String url){
		UrlImageViewHelper.setUrlDrawable(imageView, url);
	}

	public static void setUrlDrawable(ImageView imageView, String url, int defaultDrawable){
		UrlImageViewHelper.setUrlDrawable(imageView, url, defaultDrawable);
	}
	
	public static void setUrlDrawable(ImageView imageView, String url, Drawable drawable){
		UrlImageViewHelper.setUrlDrawable(imageView, url, drawable);
	}
	
	/**
	 * url is decoded as a local file path, not downloaded.
	 */
	public static Bitmap loadBitmapFromStream(Context context, boolean isCircle, String url, int width, int height){
		return decodeLocalBitmap(url, isCircle, width, height);
	}

	/**
	 * 按目标尺寸解码本地图片，isCircle时裁成圆形
	 */
	private static Bitmap decodeLocalBitmap(String path, boolean isCircle, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the image halved once more still covers both targets. For
		// example, 1000x800 with a target of 200x200 gives 2 (500x400), then 4 (250x200), and
		// stops before 8 since 125 is below 200. A zero or negative target keeps 1.
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null || !isCircle) {
			return src;
		}
		// The diameter is the shorter side and the source is drawn centred, so a 250x200 source is
		// shifted -25 horizontally and its overflow is clipped.
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only inside the painted circle, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
		// The full source is released once it has been copied into the cropped result.
		src.recycle();
		return out;
	}
	
	public static void setBackGroudUrlDrawable(ImageView imageView, String url, int defaultDrawable){
		UrlImageViewHelper.setUrlDrawable(imageView, url, defaultDrawable);
	}
	
	/**
	 * 用glide加载本地图片
	 * @param context
	 * @param imageView
	 * @param aPath
	 * @param aPlaceHold
	 */
	public static void loadLoaclImage(Context context,ImageView imageView,String aPath,int aPlaceHold){
		Glide.with(context).load("file://" + aPath).centerCrop().into(imageView);
	}
	
	/**
	 * 从网络获取图片，并应用给定的变换
	 * @param context
	 * @param imageView
	 * @param aPlaceHold
	 * @param aUrl
	 * @param transform
	 */
	public static void loadWebImage(Context context,ImageView imageView,int aPlaceHold,String aUrl,BitmapTransformation transform){
		Glide.with(context).load(aUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(aPlaceHold).bitmapTransform(transform).into(imageView);
	}
	
	public static void loadWebImage(Context context,ImageView imageView,int aPlaceHold,String aUrl){
		Glide.with(context).load(aUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(aPlaceHold).into(imageView);
	}
}
