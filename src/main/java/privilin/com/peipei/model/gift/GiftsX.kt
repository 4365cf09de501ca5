/*
 * One page of Data entries, with the current page, page size, from/to positions and URLs for
 * neighbouring pages.
 */
package privilin.com.peipei.model.gift

data class GiftsX(
    val current_page: Int,
    val data: List<Data>,
    val first_page_url: String,
    val from: Int,
    val next_page_url: String,
    val path: String,
    val per_page: Int,
    val prev_page_url: Any,
    val to: Int
)
