/*
 * Reacts to the video upload client's events for the activity. When a file starts, the client is
 * given the activity's upload auth and address for it. On success the video is posted on the UI
 * thread; on failure the loading dialog is dismissed and an upload-failed toast is shown, also on
 * the UI thread. Progress, token expiry and retry events add nothing.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.util.Log

import com.aliyun.common.utils.ToastUtil

import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo

/**
 * status is forwarded to postVideo on success; a failure closes the loading and tells the user.
 */
class UploadVideoCallback(val activity: UpLoadVideoActivity2, val uploader: VODUploadClient, val status: Int): VODUploadCallback() {
    override fun onUploadSucceed(uploadFileInfo: UploadFileInfo?) {
        Log.e("MSH", "---onUploadSucceed--")
        // postVideo is queued onto the UI thread, so the log below may run before it.
        activity.runOnUiThread {
            activity.postVideo(status)
        }

        Log.e("EEEE", "----成功---" + uploadFileInfo!!.filePath + "---")
    }

    override fun onUploadFailed(uploadFileInfo: UploadFileInfo?, code: String?, message: String?) {
        //失败
        Log.e("MSH", message)
        activity.runOnUiThread {
            activity.loadingDialog.dismiss()
            ToastUtil.showToast(activity, "上传失败")
        }

    }

    override fun onUploadProgress(uploadFileInfo: UploadFileInfo?, uploadedSize: Long, totalSize: Long) {
    }

    override fun onUploadTokenExpired() {
        //token过期
    }

    override fun onUploadRetry(code: String?, message: String?) {
        super.onUploadRetry(code, message)
        //失败重试
    }

    override fun onUploadRetryResume() {
        super.onUploadRetryResume()
    }

    /**
     * Auth and address come from the activity's fields, which need to hold values by the time a
     * file starts uploading.
     */
    override fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {

        //开始上传
        uploader.setUploadAuthAndAddress(uploadFileInfo, activity.videoUploadAuth, activity.videoUploadAddress)
    }
}
