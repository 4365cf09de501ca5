/*
 * Singleton downloader error listener; the ErrorInfo it receives is ignored.
 */
package privilin.com.peipei.ui.video

import com.aliyun.downloader.AliMediaDownloader
import com.aliyun.player.bean.ErrorInfo

object DownloaderErrorListener : AliMediaDownloader.OnErrorListener {
    override fun onError(info: ErrorInfo?) {

    }
}
