/*
 * Builds a batch of video downloads into one folder and starts or stops the batch as a unit.
 * initTasks must run first: it fills the DownloadContext and the task list that start, stop and
 * size read. Before that, start and stop do nothing and size returns 0.
 */
package com.belbezo.utils.img_download

import android.content.Context

import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask

import privilin.com.peipei.utils.FileUtils

class VideoDownLoadController {

    private val listener: QueueListener

    init {
        this.listener = QueueListener()
    }

    private var context: DownloadContext? = null

    private val taskList = ArrayList<DownloadTask>()

    fun initTasks(context: Context, urls: ArrayList<String>, folder: String, listener: DownloadContextListener) {
        val builder = DownloadContext.QueueSet()
        val parentFile = FileUtils.getVideoDir(context, folder)

        // Progress callbacks for each task are throttled to at most one every 200 ms.
        builder.setParentPathFile(parentFile)
               .setMinIntervalMillisCallbackProcess(200)
        val contextBuilder = builder.commit()

        for(s in urls) {
            // Each URL becomes one task whose file name is derived from the URL by
            // FileUtils.getVideoFileName.
            contextBuilder.bind(DownloadTask.Builder(s, parentFile).setFilename(FileUtils.getVideoFileName(s)))
        }
        contextBuilder.setListener(listener)
        val downloadContext = contextBuilder.build()
        // taskList accumulates, so calling initTasks again makes size count every batch, while
        // context keeps only the latest one.
        taskList.addAll(downloadContext.tasks)
        this.context = downloadContext
    }

    fun start(isSerial: Boolean) {
        // The QueueListener built in init is passed here, while the listener given to initTasks
        // sits on the context itself; isSerial picks one-at-a-time or parallel running.
        context?.start(listener, isSerial)
    }

    fun stop() {
        if (context != null && context!!.isStarted) {
            context?.stop()
        }
    }

    fun size(): Int {
        return taskList.size
    }
}
