/*
 * Counts picture uploads whose result has status code 200, raising the shared counter that the
 * result consumer compares with the number of pictures.
 */
package privilin.com.peipei.ui.video.uploadVideo

import com.alibaba.sdk.android.oss.model.PutObjectResult

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicInteger

class UploadAtImageCountConsumer(val imgCount: AtomicInteger): Consumer<PutObjectResult> {
    override fun accept(t: PutObjectResult?) {
        t?.let {
            if (it.statusCode == 200) {
                imgCount.incrementAndGet()
            }
        }
    }

}
