/*
 * Holds one comment as parsed data: its author, reply target, likers and nested children, along
 * with mutable fields that track like and check state while the comment is shown.
 */
package privilin.com.peipei.model.comment

import privilin.com.peipei.model.video.CommentAuthorProfileX

/**
 * Equality and hashCode cover every field, including the var ones, so two records compare equal
 * only if their like counts and check states also match.
 */
data class Data(
    val ats: List<at>,
    var children: Children,
    val comment_author_profile: CommentAuthorProfileX,
    val content: String,
    val created_at: String,
    val created_at_timestamp: Long,
    val deleted_at: Any,
    val id: String,
    val is_author: Int,
    val likers: List<Likers>,
    var likers_count: Int,
    val parent_comment_id: String,
    val reply_user_id: Int,
    val reply_user_profile: ReplyUserProfile,
    val updated_at: String,
    val user_id: Int,
    val video_id: String,
    var check_state: Boolean,
    var calculated:Boolean,//checkstate和likecount是否已经计算过，每次关闭窗口都刷新内存，防止重复计算导致的错误
    var currentCount:Int,//点赞数在当前界面的临时变化
    var currentCheck:Boolean//点赞状态在当前界面的临时变化
)
