package privilin.com.peipei.model.comment

/**
 * The replies under a top-level comment: total is the number of all replies, data the first few.
 */
data class Children(
    val data: List<DataX>?,
    val total: Int
)
