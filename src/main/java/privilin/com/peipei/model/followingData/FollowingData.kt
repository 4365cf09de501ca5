package privilin.com.peipei.model.followingData

/**
 * One page of the users followed; total counts all of them.
 */
data class FollowingData(
    val current_page: Int,
    val data: List<Data>,
    val per_page: Int,
    val total: Int
)
