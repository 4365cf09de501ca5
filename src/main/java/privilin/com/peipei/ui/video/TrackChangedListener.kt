/*
 * Receives the player's track change success and failure callbacks, with TrackInfo and ErrorInfo,
 * and handles neither.
 */
package privilin.com.peipei.ui.video

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.nativeclass.TrackInfo

class TrackChangedListener : IPlayer.OnTrackChangedListener {
    override fun onChangedFail(trackInfo: TrackInfo, errorInfo: ErrorInfo) {

    }

    override fun onChangedSuccess(trackInfo: TrackInfo) {

    }
}
