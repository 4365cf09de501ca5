package privilin.com.peipei.ui.video.uploadVideo

import io.reactivex.functions.Action

/**
 * Runs on normal completion only; on an error the error consumer hides the loading.
 */
class UploadCompleteAction(val parent: UploadClickListener): Action {
    override fun run() {
        parent.activity.hideLoading()
    }

}
