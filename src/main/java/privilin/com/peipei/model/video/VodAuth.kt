package privilin.com.peipei.model.video

/**
 * Generated equality compares all three properties, so differing RequestId values make otherwise
 * equal instances unequal.
 */
data class VodAuth(
    val PlayAuth: String,
    val RequestId: String,
    val VideoMeta: VideoMeta
)
