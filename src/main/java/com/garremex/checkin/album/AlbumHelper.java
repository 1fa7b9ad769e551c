package com.garremex.checkin.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 从系统媒体库读取图片，按所在文件夹分组
 */
public class AlbumHelper {

	/**
	 * One shared instance; init must run before any query, or cr is still null and the query
	 * throws NullPointerException.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/** 缩略图：图片id -> 缩略图路径 */
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		// Images the media store has no thumbnail row for get no entry here.
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		return thumbnails;
	}

	/** 所有相册，按图片最近修改时间排序，相册内图片也是新的在前 */
	public ArrayList<ImageBucket> getImagesBucketList() {
		HashMap<String, String> thumbnails = getThumbnails();
		// Keeps buckets in the order first seen. Rows arrive newest first, so the folder holding
		// the most recently modified image comes first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(2);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = cur.getString(1);
				// Null when the image has no thumbnail in the media store.
				item.thumbnailPath = thumbnails.get(cur.getString(0));
				bucket.imageList.add(item);
			}
			cur.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
