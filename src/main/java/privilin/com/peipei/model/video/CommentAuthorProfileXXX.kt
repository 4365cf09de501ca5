/*
 * Profile holder whose alias is Any, so any non-null object fits.
 */
package privilin.com.peipei.model.video

data class CommentAuthorProfileXXX(
    val alias: Any,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
