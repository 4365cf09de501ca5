// Stand-in for the Aliyun VOD upload SDK's callback (not served). Every method is optional.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

public abstract class VODUploadCallback {
    public void onUploadStarted(UploadFileInfo uploadFileInfo) { }
    public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) { }
    public void onUploadSucceed(UploadFileInfo info) { }
    public void onUploadFailed(UploadFileInfo info, String code, String message) { }
    public void onUploadTokenExpired() { }
    public void onUploadRetry(String code, String message) { }
    public void onUploadRetryResume() { }
}
