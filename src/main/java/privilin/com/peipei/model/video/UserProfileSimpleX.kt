/*
 * Profile record whose alias is typed Any, while the other text fields stay String.
 */
package privilin.com.peipei.model.video

data class UserProfileSimpleX(
    val alias: Any,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
