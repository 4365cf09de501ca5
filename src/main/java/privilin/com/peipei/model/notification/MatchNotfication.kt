package privilin.com.peipei.model.notification

/**
 * One page of match requests sent or received.
 */
data class MatchNotfication(
    val current_page: Int,
    val data: List<DataX>,
    val per_page: Int
)
