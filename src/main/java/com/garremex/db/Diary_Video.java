/*
 * Serializable row object for the DIARY__VIDEO table, which Diary_VideoDao fills from a cursor and
 * binds into statements. Every mapped field is a nullable wrapper or string, so null stands for an
 * SQL NULL column, while isSelected is a screen-side flag with no column.
 */
package com.garremex.db;

import java.io.Serializable;

public class Diary_Video implements Serializable{

    /**
     * Null until the row is inserted; Diary_VideoDao then copies the new row id in, and it becomes
     * the key for updates and lookups.
     */
    private Long id;
    /**
     * * 教练ID
     */
    private Integer _coach_id;
    /**
     * *视频路径
     */
    private String _local_path;
    /**
     * *服务器路径
     */
    private String _server_path;

    /**
     * 缩略图
     */
    private String _img_thumbnail;
    /**
     * *视频描述
     */
    private String _video_desc;
    /**
     * *水印视频路径标识
     */
    private String _video_watermark_url;
    /**
     * *视频播放时长
     */
    private Integer _video_duration;
    /**
     * *视频添加时间
     */
    private String _create_time;
    
    /**
     * 视频是否被选中
     */
    public boolean isSelected;
    
	/**
	 * Reads the public isSelected field, which is not among the DAO properties, so an entity built
	 * by the DAO's readEntity starts as false.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Diary_Video() {
    }

    /**
     * Key-only form; every other field, isSelected included, stays at its default of null or
     * false.
     */
    public Diary_Video(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of Diary_VideoDao.Properties, which readEntity relies on
     * when it passes cursor values straight in.
     */
    public Diary_Video(Long id, Integer _coach_id, String _local_path, String _server_path, String _img_thumbnail, String _video_desc, String _video_watermark_url, Integer _video_duration, String _create_time) {
        this.id = id;
        this._coach_id = _coach_id;
        this._local_path = _local_path;
        this._server_path = _server_path;
        this._img_thumbnail = _img_thumbnail;
        this._video_desc = _video_desc;
        this._video_watermark_url = _video_watermark_url;
        this._video_duration = _video_duration;
        this._create_time = _create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer get_coach_id() {
        return _coach_id;
    }

    public void set_coach_id(Integer _coach_id) {
        this._coach_id = _coach_id;
    }

    public String get_local_path() {
        return _local_path;
    }

    public void set_local_path(String _local_path) {
        this._local_path = _local_path;
    }

    public String get_server_path() {
        return _server_path;
    }

    public void set_server_path(String _server_path) {
        this._server_path = _server_path;
    }

    public String get_img_thumbnail() {
        return _img_thumbnail;
    }

    public void set_img_thumbnail(String _img_thumbnail) {
        this._img_thumbnail = _img_thumbnail;
    }

    public String get_video_desc() {
        return _video_desc;
    }

    public void set_video_desc(String _video_desc) {
        this._video_desc = _video_desc;
    }

    public String get_video_watermark_url() {
        return _video_watermark_url;
    }

    public void set_video_watermark_url(String _video_watermark_url) {
        this._video_watermark_url = _video_watermark_url;
    }

    public Integer get_video_duration() {
        return _video_duration;
    }

    /**
     * Stored through bindLong as an INTEGER; null leaves the column NULL.
     */
    public void set_video_duration(Integer _video_duration) {
        this._video_duration = _video_duration;
    }

    public String get_create_time() {
        return _create_time;
    }

    public void set_create_time(String _create_time) {
        this._create_time = _create_time;
    }

}
