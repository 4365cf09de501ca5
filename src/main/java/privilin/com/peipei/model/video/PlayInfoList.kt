package privilin.com.peipei.model.video

import com.google.gson.annotations.SerializedName

/**
 * The playable streams of a video, as the play-info service lists them.
 */
data class PlayInfoList(@SerializedName("PlayInfo") val playInfo: List<PlayInfo>)
