/*
 * Serializable, mutable holder for one process step, with order, id, title, comment, type, a
 * videoOperation code and two photo lists.
 */
package com.garremex.checkin.model.diary.pro;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.diary.SimpleCommentEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpartaDiaryCourseEntity extends BaseEntity implements Serializable{

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize, with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7462828751960748655L;

	public int processOrder;
	public int processId;
	public String processTitle;
	public String processComment;
	public int processType;
	/**
	 * Defaults to 1, and neither constructor changes it.
	 */
	public int videoOperation = 1;
	/**
	 * Null until assigned, because neither constructor sets it.
	 */
	public ArrayList<SimpleCommentEntity> delPhotoList;// : [照片对象列表],
	public ArrayList<SimpleCommentEntity> photoList;// : [照片对象列表],

	public SpartaDiaryCourseEntity() {
	}

	/**
	 * Sets only id, title, comment, type and photoList, so processOrder stays 0. The photoList
	 * reference is stored as given, so later changes by the caller show here.
	 */
	public SpartaDiaryCourseEntity(int processId, String processTitle,
			String processComment, ArrayList<SimpleCommentEntity> photoList,
			int processType) {

		this.processId = processId;
		this.processTitle = processTitle;
		this.processComment = processComment;
		this.processType = processType;
		this.photoList = photoList;

	}
}
