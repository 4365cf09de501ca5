/*
 * Immutable holder for one user's alias, avatar URL, nickname, signature and integer id.
 */
package privilin.com.peipei.model.comment

data class ReplyUserProfile(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
