/*
 * Handles the upload button. When the video panel is shown, the title goes to the video path;
 * otherwise the selected pictures are uploaded to object storage and their URLs are posted. The
 * counter and the two lists made here are shared by the consumers, which show loading on
 * subscribe, count each successful upload and post the URLs once the count reaches the number of
 * pictures. Both getRealFilePath and postImages get status 0.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import java.util.concurrent.atomic.AtomicInteger

import privilin.com.peipei.R
import privilin.com.peipei.utils.OssServiceUtil

class UploadClickListener(val activity: UpLoadVideoActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        val videoPanelVisibility =
            activity.findViewById<RelativeLayout>(R.id.rl_vidio).visibility

        // Video path: the loading dialog is shown and the title saved before getRealFilePath runs,
        // and the return keeps the picture upload from starting.
        if (videoPanelVisibility == View.VISIBLE) {
            activity.loadingDialog.show(activity.supportFragmentManager, "missile")
            activity.title = activity.findViewById<EditText>(R.id.et_title).text.toString()
            activity.getRealFilePath(0)
            return
        }


        // The consumers below share the counter and lists while the upload runs.
        val imgCount = AtomicInteger(0)
        val pathList = ArrayList<UpImageBean>()

        val realUrl = ArrayList<String>()
        for (media in activity.currentSelectIamgList) {
            // A re-edited draft's pictures are already in the store: their URLs are kept as they are.
            if (media.realPath.startsWith("http")) { realUrl.add(media.realPath); continue }
            // The object name is the current milliseconds followed by the media id, so millis 1000
            // and id 7 give moments/10007.png.
            val name = System.currentTimeMillis().toString() + "" + media.id
            pathList.add(
                UpImageBean(
                    "moments/$name.png",
                    media.realPath
                )
            )

        }

        // When there are only kept URLs and nothing to upload, they are posted at once, with no
        // loading shown.
        if (pathList.isEmpty() && realUrl.isNotEmpty()) { activity.postImages(0, realUrl); return }
        OssServiceUtil.upImages(pathList)
            .doOnSubscribe(UploadShowLoadingConsumer(this))
            .doOnNext(UploadImageCountConsumer(imgCount))
            .doOnComplete(UploadCompleteAction(this))
            .subscribe(
                UploadResultConsumer(this, imgCount, pathList, realUrl),
                UploadErrorConsumer(this)
            )
    }
}
