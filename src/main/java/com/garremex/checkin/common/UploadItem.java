package com.garremex.checkin.common;

/**
 * 一个待上传的文件：服务器给的key和本地路径，compress为true时先压缩再上传
 */
public class UploadItem {
    public String key;
    public String path;
    /**
     * When true, a downscaled JPEG copy is sent instead of the file at path.
     */
    public boolean compress;

    public UploadItem(String key, String path, boolean compress) {
        this.key = key;
        this.path = path;
        this.compress = compress;
    }
}
