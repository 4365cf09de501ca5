/*
 * Generic page wrapper: payload in data plus page numbers, page size and neighbour-page URLs.
 */
package privilin.com.peipei.model

/**
 * The out modifier on T makes the wrapper covariant in its payload type.
 */
class NormalDataBean<out T>(
        val current_page: Int,
        val data: T,
        val first_page_url: String,
        val from: String,
        val next_page_url: String,
        val path: String,
        val per_page: Int,
        val prev_page_url: String,
        val to: String
)
