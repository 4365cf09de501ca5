/*
 * Identifies the user who sent a Data entry: nickname, avatar URL, user id.
 */
package privilin.com.peipei.model.gift

data class Sender(
    val avatar_url: String,
    val nickname: String,
    val user_id: Int
)
