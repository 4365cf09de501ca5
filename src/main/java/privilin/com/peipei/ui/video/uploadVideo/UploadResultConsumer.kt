/*
 * After each upload result, checks whether every picture has been counted; if so, adds each
 * picture's public URL to the list and posts the list with status 0.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.util.Log

import com.alibaba.sdk.android.oss.model.PutObjectResult

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicInteger

import privilin.com.peipei.utils.OssServiceUtil

class UploadResultConsumer(val parent: UploadClickListener, val imgCount: AtomicInteger,
                           val pathList: ArrayList<UpImageBean>,val realUrl: ArrayList<String>): Consumer<PutObjectResult> {
    override fun accept(t: PutObjectResult?) {
        // doOnNext raises the count before this runs, so only the last successful result passes:
        // two pictures give 2 == 2.
        if (imgCount.get() == pathList.size) {
            for (bean in pathList) {
                val url = OssServiceUtil.oss.presignPublicObjectURL(OssServiceUtil.bucket, bean.name)
                realUrl.add(url)
                Log.e("MSH", bean.name + "----" + url)
            }
            parent.activity.runOnUiThread {
                parent.activity.postImages(0, realUrl)
            }
        }
    }

}
