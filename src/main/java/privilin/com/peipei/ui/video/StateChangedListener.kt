/*
 * Singleton player state listener that ignores every new state value.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

object StateChangedListener : IPlayer.OnStateChangedListener {
    override fun onStateChanged(newState: Int) {
    }
}
