package privilin.com.peipei.model.comment

/**
 * One page of top-level comments. total counts every comment of the video or moment, replies
 * included.
 */
data class Comments(
    val current_page: Int,
    val data: List<Data>,
    val per_page: Int,
    val total: Int
)
