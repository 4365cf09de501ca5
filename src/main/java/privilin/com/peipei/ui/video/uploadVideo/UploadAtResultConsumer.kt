/*
 * After each upload result, checks whether every picture has been counted; if so, builds each
 * picture's public URL and posts all URLs with status -1 on the UI thread.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.util.Log

import com.alibaba.sdk.android.oss.model.PutObjectResult

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicInteger

import privilin.com.peipei.utils.OssServiceUtil

class UploadAtResultConsumer(val parent: UploadAtClickListener,
                             val pathList: ArrayList<UpImageBean>,
                             val imgCount: AtomicInteger,
                             val realUrl: ArrayList<String>
): Consumer<PutObjectResult> {
    override fun accept(t: PutObjectResult?){
        Log.e("MSH", pathList.toString())
        // doOnNext has already counted this result, so only the last success passes: with three
        // pictures, the third result sees 3 == 3, and its URLs follow any kept http ones.
        if (imgCount.get() == pathList.size) {
            for (bean in pathList) {
                val url = OssServiceUtil.oss.presignPublicObjectURL(OssServiceUtil.bucket, bean.name)
                realUrl.add(url)
                Log.e("MSH", bean.name + "----" + url)
            }
            parent.activity.runOnUiThread {
                parent.activity.postImages(-1, realUrl)
            }
        }

    }

}
