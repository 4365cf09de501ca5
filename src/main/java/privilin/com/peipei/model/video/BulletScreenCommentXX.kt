/*
 * Holds one bullet-screen comment as an immutable data class whose author details sit in a nested
 * CommentAuthorProfileXX record.
 */
package privilin.com.peipei.model.video

/**
 * The generated equals, hashCode and copy cover all thirteen fields, and the three Any-typed
 * fields accept any non-null value, so readers must cast them.
 */
data class BulletScreenCommentXX(
    val children_count: Int,
    val comment_author_profile: CommentAuthorProfileXX,
    val content: String,
    val created_at: String,
    val created_at_timestamp: Int,
    val deleted_at: Any,
    val id: Int,
    val is_author: Int,
    val parent_comment_id: Any,
    val reply_user_id: Any,
    val updated_at: String,
    val user_id: Int,
    val video_id: Int
)
