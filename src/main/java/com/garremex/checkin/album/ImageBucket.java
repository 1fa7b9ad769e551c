package com.garremex.checkin.album;

import java.util.ArrayList;

/**
 * 一个相册(文件夹)及其中的图片
 */
public class ImageBucket {
	public String bucketName;
	/**
	 * Filled by AlbumHelper in cursor order, newest image first.
	 */
	public ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
}
