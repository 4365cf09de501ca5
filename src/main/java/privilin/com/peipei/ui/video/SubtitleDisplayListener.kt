/*
 * Receives subtitle show and hide events from the player and handles neither.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer

class SubtitleDisplayListener : IPlayer.OnSubtitleDisplayListener {
    override fun onSubtitleShow(id: Long, data: String) {

    }

    override fun onSubtitleHide(id: Long) {

    }
}
