/*
 * Holds the same thirteen comment fields as BulletScreenCommentXX, immutable, but nests its author
 * as a CommentAuthorProfileXXX record instead.
 */
package privilin.com.peipei.model.video

/**
 * Because the author type differs, instances of this class never compare equal to
 * BulletScreenCommentXX instances.
 */
data class BulletScreenCommentXXX(
    val children_count: Int,
    val comment_author_profile: CommentAuthorProfileXXX,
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
