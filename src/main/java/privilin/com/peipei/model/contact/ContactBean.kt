package privilin.com.peipei.model.contact

/**
 * One page of the friend list.
 */
data class ContactBean(
    val current_page: Int,
    val data: List<Data>,
    val per_page: Int,
    val total: Int
)
