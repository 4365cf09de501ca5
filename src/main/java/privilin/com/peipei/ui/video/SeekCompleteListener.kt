/*
 * Singleton listener for completed player seeks; its callback is empty.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

object SeekCompleteListener : IPlayer.OnSeekCompleteListener {
    override fun onSeekComplete() {

    }
}
