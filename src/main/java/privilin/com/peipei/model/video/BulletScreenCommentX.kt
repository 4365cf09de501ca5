/*
 * Carries the same thirteen comment fields as BulletScreenComment, except that the author profile
 * is a CommentAuthorProfileX.
 */
package privilin.com.peipei.model.video

/**
 * Data-class equality compares all thirteen fields, so two instances are equal only if their
 * nested profiles are equal too.
 */
data class BulletScreenCommentX(
    val children_count: Int,
    val comment_author_profile: CommentAuthorProfileX,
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
