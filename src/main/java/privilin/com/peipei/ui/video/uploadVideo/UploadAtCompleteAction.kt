package privilin.com.peipei.ui.video.uploadVideo

import io.reactivex.functions.Action

/**
 * Runs on normal completion only, so an error never hides loading here.
 */
class UploadAtCompleteAction(val parent: UploadAtClickListener): Action{
    override fun run() {
        parent.activity.hideLoading()
    }

}
