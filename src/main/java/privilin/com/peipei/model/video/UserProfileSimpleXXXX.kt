/*
 * Profile fields plus an extra urid typed Any, while alias here stays a String.
 */
package privilin.com.peipei.model.video

data class UserProfileSimpleXXXX(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val urid: Any,
    val user_id: Int
)
