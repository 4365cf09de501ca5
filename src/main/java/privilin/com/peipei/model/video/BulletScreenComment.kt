/*
 * Holds one comment as immutable data: the author's profile is nested as a CommentAuthorProfile,
 * and the creation time is stored both as a string and as an Int timestamp.
 */
package privilin.com.peipei.model.video

/**
 * Because deleted_at and parent_comment_id are typed Any, any non-null value can fill them.
 */
data class BulletScreenComment(
    val children_count: Int,
    val comment_author_profile: CommentAuthorProfile,
    val content: String,
    val created_at: String,
    val created_at_timestamp: Int,
    val deleted_at: Any,
    val id: Int,
    val is_author: Int,
    val parent_comment_id: Any,
    val reply_user_id: Int,
    val updated_at: String,
    val user_id: Int,
    val video_id: Int
)
