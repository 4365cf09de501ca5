/*
 * Value-compared profile holder in which alias is Any, so reading it as text needs a cast.
 */
package privilin.com.peipei.model.video

data class UserProfileSimpleXXX(
    val alias: Any,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
