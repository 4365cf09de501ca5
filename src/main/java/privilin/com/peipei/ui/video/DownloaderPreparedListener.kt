/*
 * Singleton listener for the downloader's prepared event; the MediaInfo it receives is discarded.
 */
package privilin.com.peipei.ui.video

import com.aliyun.downloader.AliMediaDownloader
import com.aliyun.player.nativeclass.MediaInfo

object DownloaderPreparedListener : AliMediaDownloader.OnPreparedListener {
    override fun onPrepared(info: MediaInfo?) {

    }
}
