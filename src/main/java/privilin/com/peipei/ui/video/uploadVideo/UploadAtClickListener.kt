package privilin.com.peipei.ui.video.uploadVideo

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import java.util.concurrent.atomic.AtomicInteger

import privilin.com.peipei.R
import privilin.com.peipei.utils.OssServiceUtil

class UploadAtClickListener(val activity: UpLoadVideoActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        val videoPanelVisibility = activity.findViewById<RelativeLayout>(R.id.rl_vidio).visibility
        if (videoPanelVisibility == View.VISIBLE) {
            activity.loadingDialog.show(activity.supportFragmentManager, "missile")

            // With no mentioned users, the title text is kept as typed.
            if (activity.atwatcher.getCallUsers() == null || activity.atwatcher.getCallUsers().size <= 0) {
                activity.title = activity.findViewById<EditText>(R.id.et_title).text.toString()
            } else {
                //@过的名字，请他=>名字一共在编辑框里占多少个字符，算出起始位置，并截取掉
                activity.title = activity.findViewById<EditText>(R.id.et_title).text.toString()
                // Each mention range is cut from the title left by the earlier cuts. aDelt shifts
                // the next range left by the total length cut before it. For example, after ranges
                // of length 3 and 4, the third range's start and end each drop by 7.
                var aDelt = 0
                for (loopIndex in activity.atwatcher.getCallUsers().indices) {
                    val startPos = activity.atwatcher.getCallUsers()[loopIndex].range.start - aDelt
                    val endPos = activity.atwatcher.getCallUsers()[loopIndex].range.end - aDelt

                    val delt = activity.atwatcher.getCallUsers()[loopIndex].range.length
                    activity.title = activity.title.removeRange(startPos, endPos)
                    aDelt += delt
                }
            }
            // This passes -1 where the plain click listener passes 0.
            activity.getRealFilePath(-1)
            return
        }
        // The consumers below share the counter and lists while the upload runs.
        val imgCount = AtomicInteger(0)
        val pathList = ArrayList<UpImageBean>()

        val realUrl = ArrayList<String>()
        for (media in activity.currentSelectIamgList) {
            // A re-edited draft's pictures are already in the store: their URLs are kept as they are.
            if (media.realPath.startsWith("http")) { realUrl.add(media.realPath); continue }
            // Time in milliseconds plus the media id forms the object name.
            val name = System.currentTimeMillis().toString() + "" + media.id
            pathList.add(
                UpImageBean(
                    "moments/" + name + ".png",
                    media.realPath
                )
            )
        }

        if (pathList.isEmpty() && realUrl.isNotEmpty()) { activity.postImages(-1, realUrl); return }
        OssServiceUtil.upImages(pathList)
            .doOnSubscribe(UploadAtShowLoadingConsumer(this))
            .doOnNext(UploadAtImageCountConsumer(imgCount))
            .doOnComplete(UploadAtCompleteAction(this))
            .subscribe(UploadAtResultConsumer(this, pathList, imgCount, realUrl),
                UploadAtErrorConsumer(this))
    }
}
