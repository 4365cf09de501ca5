/*
 * Same profile fields as CommentAuthorProfileX, except alias is typed Any.
 */
package privilin.com.peipei.model.video

data class CommentAuthorProfileXX(
    val alias: Any,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
