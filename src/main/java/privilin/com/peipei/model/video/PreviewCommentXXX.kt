/*
 * Comment record on a video with a typed likers list and a Long timestamp, plus mutable check and
 * count fields.
 */
package privilin.com.peipei.model.video

import privilin.com.peipei.model.comment.Likers

/**
 * Only the last four fields are var, so check and count state can be updated on an existing
 * instance without copying it.
 */
data class PreviewCommentXXX(
    val content: String,
    val created_at: String,
    val created_at_timestamp: Long,
    val deleted_at: Any,
    val id: Int,
    val is_author: Int,
    val like_count: Int,
    val likers: List<Likers>,
    val parent_comment_id: Any,
    val reply_user_id: Any,
    val updated_at: String,
    val user_id: Int,
    val user_profile_simple: UserProfileSimpleXXXX,
    val video_id: Int,
    var check_state: Boolean,
    var calculated: Boolean,
    var currentCount: Int,
    var currentCheck: Boolean
)
