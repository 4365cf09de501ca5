package privilin.com.peipei.model.notification

/**
 * One page of comment, reply and @ reminds.
 */
data class NotificationComment(
    val current_page: Int,
    val data: List<Data>,
    val per_page: Int
)
