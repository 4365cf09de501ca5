/*
 * Pairs a play-auth string with its VideoMeta; capitalized keys map by annotation, and RequestId
 * by name.
 */
package privilin.com.peipei.model.video

import com.google.gson.annotations.SerializedName

data class VodAuth(
    @SerializedName("PlayAuth") val playAuth: String,
    val RequestId: String,
    @SerializedName("VideoMeta") val videoMeta: VideoMeta
)
