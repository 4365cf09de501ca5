/*
 * Same fields as ReplyUserProfile, but a separate type, so neither converts to the other.
 */
package privilin.com.peipei.model.comment

data class ToUserProfile(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
