/*
 * Immutable data class holding five comment-author profile fields, including the numeric user_id.
 */
package privilin.com.peipei.model.video

data class CommentAuthorProfile(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
