package privilin.com.peipei.model.video

import com.google.gson.annotations.SerializedName

/**
 * One stream of a video; playURL is its address.
 */
data class PlayInfo(@SerializedName("PlayURL") val playURL: String?)
