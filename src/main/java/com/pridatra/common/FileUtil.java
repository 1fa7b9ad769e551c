package com.pridatra.common;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * 目录（或文件）的大小，格式化为 "1.2 MB" 之类
	 */
	public static String readCacheSize(Context context, String path) {
		return Formatter.formatFileSize(context, getFolderSize(new File(path)));
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file, a missing path or an unreadable directory. Only a
		// plain file adds its length.
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * 删除目录下的所有文件
	 *
	 * @param deleteThisPath 是否连同目录本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are always removed. deleteThisPath applies only to the top-level
				// directory.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// A missing path is not an error. A failed delete throws, after earlier entries are
		// already gone.
		if (deleteThisPath && file.exists() && !file.delete()) {
			throw new IOException("can not delete " + filePath);
		}
	}
}
