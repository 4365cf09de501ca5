package privilin.com.peipei.ui.video.uploadVideo

import android.util.Log

import com.alibaba.sdk.android.oss.model.PutObjectResult

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import privilin.com.peipei.utils.OssServiceUtil

class UploadResultConsumer(val parent: UploadClickListener, val imgCount: Ref.IntRef,
                           val pathList: Ref.ObjectRef<ArrayList<UpImageBean>?>,val realUrl: Ref.ObjectRef<ArrayList<String>?>): Consumer<PutObjectResult> {
    override fun accept(t: PutObjectResult?) {
        // Called for every uploaded image but acts only once all images are counted as 200. For
        // example, with three images the URLs are built after the third success. The counter is
        // updated earlier by doOnNext.
        if (imgCount.element == pathList.element!!.size) {
            for (bean in pathList.element!!) {
                val url = OssServiceUtil.oss.presignPublicObjectURL(OssServiceUtil.bucket, bean.name)
                realUrl.element!!.add(url)
                Log.e("MSH", bean.name + "----" + url)
            }
            // postImages runs on the UI thread. This passes 0 where the mention flow passes -1.
            parent.activity.runOnUiThread {
                parent.activity.postImages(0, realUrl.element!!)
            }
        }
    }

}
