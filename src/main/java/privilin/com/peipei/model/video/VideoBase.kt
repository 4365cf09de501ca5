package privilin.com.peipei.model.video

import com.google.gson.annotations.SerializedName

/**
 * The video a play-info answer is about.
 */
data class VideoBase(@SerializedName("VideoId") val videoId: String)
