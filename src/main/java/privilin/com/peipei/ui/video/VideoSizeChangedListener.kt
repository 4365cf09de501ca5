/*
 * Singleton listener for player video size changes; width and height are ignored.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

object VideoSizeChangedListener : IPlayer.OnVideoSizeChangedListener {
    override fun onVideoSizeChanged(width: Int, height: Int) {

    }
}
