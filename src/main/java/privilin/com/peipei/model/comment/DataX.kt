/*
 * Holds one comment record: text, author and reply-user profiles, timestamps, ats list and likers.
 */
package privilin.com.peipei.model.comment

import privilin.com.peipei.model.video.CommentAuthorProfile

/**
 * Only likers_count and the last four fields are var, so they can change after construction; the
 * rest are fixed.
 */
data class DataX(
    val ats: List<at>,
    val comment_author_profile: CommentAuthorProfile,
    val content: String,
    val created_at: String,
    val created_at_timestamp: Long,
    val deleted_at: Any,
    val id: String,
    val is_author: Int,
    val likers: List<Likers>,
    var likers_count: Int,
    val parent_comment_id: String,
    val reply_user_id: String,
    val reply_user_profile: ReplyUserProfile,
    val updated_at: String,
    val user_id: String,
    val video_id: String,
    var check_state: Boolean,
    var calculated: Boolean,
    var currentCount: Int,
    var currentCheck: Boolean
)
