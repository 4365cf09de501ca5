/*
 * Singleton player completion listener whose callback does nothing.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

object PlayerCompletionListener : IPlayer.OnCompletionListener {
    override fun onCompletion() {

    }
}
