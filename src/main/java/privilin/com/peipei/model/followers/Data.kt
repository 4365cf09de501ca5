package privilin.com.peipei.model.followers

/**
 * A follower. is_following is 1 when the viewer follows this user back; alias is the viewer's
 * remark for the user.
 */
data class Data(
    val alias: String?,
    val follower_user_profile: List<FollowerUserProfile>,
    var is_following: Int
)
