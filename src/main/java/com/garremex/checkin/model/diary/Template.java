package com.garremex.checkin.model.diary;

/**
 * 日记模板：type 0为内置模板（资源id），1为下载的模板（地址）
 */
public class Template {
    public int type;
    public int resId;
    public String url;

    /**
     * Built-in template (type 0); url stays null.
     */
    public Template(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    /**
     * Downloaded template (type 1); resId stays 0.
     */
    public Template(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
