/*
 * Shows the activity's loading when the picture upload is subscribed to, before any picture is
 * sent.
 */
package privilin.com.peipei.ui.video.uploadVideo

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class UploadAtShowLoadingConsumer(val parent: UploadAtClickListener): Consumer<Disposable>{
    override fun accept(t: Disposable?) {
        parent.activity.showLoading()
    }

}
