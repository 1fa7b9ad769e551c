package com.garremex.checkin.common;

/**
 * 上传完成后回调宿主页面
 */
public interface ActivityCallback {

    /**
     * Called once, after the last item uploads successfully.
     */
    void onUploadComplete();

    /**
     * Called at the first failed item; later items are not attempted.
     */
    void onUploadFailed();
}
