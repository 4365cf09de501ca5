package privilin.com.peipei.model.video

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are capitalized; the properties the callers read map to them by annotation.
 */
data class VideoMeta(
    @SerializedName("CoverURL") val coverURL: String,
    @SerializedName("Duration") val duration: Double,
    val Status: String,
    val Title: String,
    val VideoId: String
)
