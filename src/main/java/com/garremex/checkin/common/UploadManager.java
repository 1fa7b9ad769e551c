package com.garremex.checkin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.pridatra.common.ILog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 把文件依次上传到七牛，全部成功后回调 onUploadComplete，任一失败回调 onUploadFailed
 */
public class UploadManager {

    public static void upload(ActivityCallback host, ArrayList<UploadItem> items, String uptoken) {
        upload(host, items, uptoken, false);
    }

    public static void upload(ActivityCallback host, ArrayList<UploadItem> items, String uptoken, boolean showDialog) {
        ProgressDialog dialog = null;
        // The dialog is shown only when host is an Activity.
        if (showDialog && host instanceof Activity) {
            dialog = ProgressDialog.show((Activity) host, null, null);
        }
        // Items go one at a time; each next upload starts from the previous item's completion
        // handler.
        uploadNext(new com.qiniu.android.storage.UploadManager(), host, items, 0, uptoken, dialog);
    }

    private static void uploadNext(final com.qiniu.android.storage.UploadManager manager, final ActivityCallback host,
            final ArrayList<UploadItem> items, final int index, final String uptoken, final ProgressDialog dialog) {
        // An empty list calls onUploadComplete at once.
        if (index >= items.size()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            host.onUploadComplete();
            return;
        }
        UploadItem item = items.get(index);
        // If the image can't be decoded, compress returns the original path and that file is
        // uploaded.
        String path = item.compress ? compress(item.path) : item.path;
        manager.put(path, item.key, uptoken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                ILog.d("upload " + key + " : " + info);
                if (info.isOK()) {
                    uploadNext(manager, host, items, index + 1, uptoken, dialog);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    host.onUploadFailed();
                }
            }
        }, null);
    }

    /** 压缩为jpg后上传，原文件不变 */
    private static String compress(String path) {
        Bitmap bitmap = BitmapUtils.loadBitmap(path);
        if (bitmap == null) {
            return path;
        }
        // The copy sits next to the original, e.g. a.png becomes a.png.upload.jpg, at quality 80
        // with its longest side at most 1280.
        String target = path + ".upload.jpg";
        BitmapUtils.compressToFile(bitmap, target, 80, Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return target;
    }
}
