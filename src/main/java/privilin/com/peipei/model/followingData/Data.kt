package privilin.com.peipei.model.followingData

import privilin.com.peipei.model.followers.FollowerUserProfile

/**
 * A followed user. is_following is 1 while the viewer follows the user.
 */
data class Data(
    val alias: String?,
    val following_user_profile: List<FollowerUserProfile>,
    var is_following: Int
)
