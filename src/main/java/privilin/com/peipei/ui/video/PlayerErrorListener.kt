/*
 * Singleton player error listener; any ErrorInfo it receives is ignored.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo

object PlayerErrorListener : IPlayer.OnErrorListener {
    override fun onError(info: ErrorInfo?) {

    }
}
