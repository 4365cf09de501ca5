/*
 * Singleton downloader completion listener whose callback does nothing.
 */
package privilin.com.peipei.ui.video

import com.aliyun.downloader.AliMediaDownloader

object DownloaderCompletionListener : AliMediaDownloader.OnCompletionListener {
    override fun onCompletion() {

    }
}
