package privilin.com.peipei.model.video

/**
 * Every property is non-null, so each instance holds a request id and both nested objects.
 */
data class VideoUrlInfo(
    val PlayInfoList: PlayInfoList,
    val RequestId: String,
    val VideoBase: VideoBase
)
