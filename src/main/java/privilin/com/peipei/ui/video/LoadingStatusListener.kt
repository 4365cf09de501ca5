/*
 * Accepts the player's loading begin, progress and end callbacks and ignores each.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

class LoadingStatusListener : IPlayer.OnLoadingStatusListener {
    override fun onLoadingBegin() {

    }

    override fun onLoadingProgress(percent: Int, kbps: Float) {

    }

    override fun onLoadingEnd() {

    }
}
