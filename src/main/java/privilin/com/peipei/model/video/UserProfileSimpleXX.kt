/*
 * Data class with generated equals, hashCode and copy over five profile fields; alias accepts any
 * value.
 */
package privilin.com.peipei.model.video

data class UserProfileSimpleXX(
    val alias: Any,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
