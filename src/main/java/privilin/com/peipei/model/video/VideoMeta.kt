package privilin.com.peipei.model.video

/**
 * Property names are capitalized and carry no serialized-name annotations, so name-based mapping
 * depends on these exact spellings.
 */
data class VideoMeta(
    val CoverURL: String,
    val Duration: Double,
    val Status: String,
    val Title: String,
    val VideoId: String
)
