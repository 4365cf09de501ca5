/*
 * Takes both downloading and processing percent updates from the downloader and ignores them.
 */
package privilin.com.peipei.ui.video

import com.aliyun.downloader.AliMediaDownloader

class DownloaderProgressListener : AliMediaDownloader.OnProgressListener {
    override fun onDownloadingProgress(percent: Int) {

    }

    override fun onProcessingProgress(percent: Int) {

    }
}
