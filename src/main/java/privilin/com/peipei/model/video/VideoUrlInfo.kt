/*
 * Gson maps the capitalized PlayInfoList and VideoBase keys onto camelCase properties, while
 * RequestId matches by its own name.
 */
package privilin.com.peipei.model.video

import com.google.gson.annotations.SerializedName

data class VideoUrlInfo(
    @SerializedName("PlayInfoList") val playInfoList: PlayInfoList,
    val RequestId: String,
    @SerializedName("VideoBase") val videoBase: VideoBase
)
