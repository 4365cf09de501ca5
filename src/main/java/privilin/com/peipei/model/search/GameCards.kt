/*
 * Holds one page of DataXX cards in a MutableList with its paging fields; next_page_url and
 * prev_page_url are typed Any.
 */
package privilin.com.peipei.model.search

data class GameCards(
        val current_page: Int,
        val data: MutableList<DataXX>,
        val first_page_url: String,
        val from: Int,
        val next_page_url: Any,
        val path: String,
        val per_page: Int,
        val prev_page_url: Any,
        val to: Int
)
