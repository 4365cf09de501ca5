/*
 * Shows the activity's loading as soon as the picture upload is subscribed to.
 */
package privilin.com.peipei.ui.video.uploadVideo

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class UploadShowLoadingConsumer(val parent: UploadClickListener): Consumer<Disposable> {
    override fun accept(p0: Disposable?) {
        parent.activity.showLoading()
    }

}
