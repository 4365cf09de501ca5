package privilin.com.peipei.ui.video.uploadVideo

import io.reactivex.functions.Action

/**
 * Runs on normal completion only, so an error never hides loading here.
 */
class UploadCompleteAction(val parent: UploadClickListener): Action {
    override fun run() {
        parent.activity.hideLoading()
    }

}
