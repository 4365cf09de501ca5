package privilin.com.peipei.model.followers

/**
 * One page of followers; total counts all of them.
 */
data class FollwersData(
    val current_page: Int,
    val data: List<Data>?,
    val per_page: Int,
    val total: Int
)
