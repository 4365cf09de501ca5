/*
 * Immutable record of one comment on a video, holding its text, author profile, likes and
 * timestamps.
 */
package privilin.com.peipei.model.video

/**
 * The fields deleted_at, parent_comment_id and reply_user_id are typed Any, so callers must cast
 * them before use.
 */
data class PreviewCommentXX(
    val content: String,
    val created_at: String,
    val created_at_timestamp: Int,
    val deleted_at: Any,
    val id: Int,
    val is_author: Int,
    val like_count: Int,
    val likers: List<Any>,
    val parent_comment_id: Any,
    val reply_user_id: Any,
    val updated_at: String,
    val user_id: Int,
    val user_profile_simple: UserProfileSimpleXXX,
    val video_id: Int
)
