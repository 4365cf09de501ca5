/*
 * Singleton listener for the player's rendering start; it does nothing.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

object RenderingStartListener : IPlayer.OnRenderingStartListener {
    override fun onRenderingStart() {

    }
}
