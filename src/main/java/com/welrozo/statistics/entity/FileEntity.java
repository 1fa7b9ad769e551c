/*
 * Public holder grouping files, their ContentValues rows and one post string.
 */
package com.welrozo.statistics.entity;

import android.content.ContentValues;

import java.io.File;
import java.util.List;

public class FileEntity {
	public List<File> fileList;
	public List<ContentValues> contentValuesList;
	public String postStr;
}
