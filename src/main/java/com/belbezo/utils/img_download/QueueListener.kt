package com.belbezo.utils.img_download

import android.util.Log

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

/**
 * The per-task listener of a download queue: it logs each task's progress and end. The queue's
 * owner hears the end of the whole queue through its DownloadContextListener.
 */
class QueueListener : DownloadListener1() {

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        Log.d(TAG, "start ${task.url}")
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        Log.d(TAG, "retry ${task.url}: $cause")
    }

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
    }

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        Log.d(TAG, "${task.url}: $currentOffset/$totalLength")
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
        Log.d(TAG, "end ${task.url}: $cause", realCause)
    }

    companion object {
        private const val TAG = "QueueListener"
    }
}
