/*
 * A user's profile as listed among followers or followed users.
 */
package privilin.com.peipei.model.followers

data class FollowerUserProfile(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
