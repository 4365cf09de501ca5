/*
 * Holds a comment author's profile, with alias as a non-null String.
 */
package privilin.com.peipei.model.video

data class CommentAuthorProfileX(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
