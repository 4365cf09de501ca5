package privilin.com.peipei.model.video

/**
 * Mirrors PreviewComment but nests UserProfileSimpleX, so the two types are neither
 * interchangeable nor ever equal.
 */
data class PreviewCommentX(
    val content: String,
    val created_at: String,
    val created_at_timestamp: Int,
    val deleted_at: Any,
    val id: Int,
    val is_author: Int,
    val like_count: Int,
    val likers: List<Liker>,
    val parent_comment_id: Int,
    val reply_user_id: Any,
    val updated_at: String,
    val user_id: Int,
    val user_profile_simple: UserProfileSimpleX,
    val video_id: Int
)
