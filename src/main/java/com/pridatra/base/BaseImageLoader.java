package com.pridatra.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class BaseImageLoader
{
	
	public static void init(String filesDir){
		UrlImageViewHelper.setCacheDir(filesDir);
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
	
	public static Bitmap loadBitmapFromStream(Context context, boolean isCircle, String url, int width, int height){
		return UrlImageViewHelper.loadBitmapFromStream(context, isCircle, url, width, height);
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
