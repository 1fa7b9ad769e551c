package com.welrozo.statistics.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileUtils
{

	private static final String FILE_EXP = "([0-9]*)-([0-9a-z]{8})-([0-9a-z]{4})-([0-9a-z]{4})-([0-9a-z]{4})-([0-9a-z]{12})";

	public String[] getFilesName(Context context)
	{
		return context.fileList();
	}

	public static List<File> getFiles(Context context)
	{
		List<File> files = new ArrayList<File>();
		String[] filenames = context.fileList();
		for (String fileName : filenames) {
			if (fileName.matches(FILE_EXP)) {
				files.add(context.getFileStreamPath(fileName));
			}
		}
		return files;
	}

	public static boolean createFile(Context context)
	{
		boolean success = false;

		String fileName = System.currentTimeMillis() + "-" + UUID.randomUUID();
		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.close();
			success = true;
		} catch (Exception e) {
			HupuLog.e("AppAccessFile", e.getMessage(), e);
		}

		return success;
	}

	public static boolean deleteFile(Context context, String fileName)
	{
		return context.deleteFile(fileName);
	}

	public static boolean writeToFile(Context context, String text)
	{
		boolean success = false;
		if (text == null || "".equals(text))
		{
			return success;
		}
		String fileName = System.currentTimeMillis() + "-" + UUID.randomUUID();
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			fos.write(text.getBytes());
			success = true;
		} catch (IOException e) {
			HupuLog.e("AppAccessFile", e.getMessage(), e);
		} finally
		{
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
		return success;
	}

	public static String readText(Context context, String fileName)
	{
		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			HupuLog.e("AppAccessFile", e.getMessage(), e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
}
