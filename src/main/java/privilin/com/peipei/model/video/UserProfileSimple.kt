/*
 * Immutable record of a user's alias, avatar URL, nickname, signature and Int id.
 */
package privilin.com.peipei.model.video

data class UserProfileSimple(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
