/* Stand-in for com.qiniu.android.storage.UploadOptions (Qiniu Android SDK): optional upload settings; the app always passes null. */
package com.qiniu.android.storage;

public final class UploadOptions {
}
