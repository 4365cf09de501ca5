package privilin.com.peipei.model.game

/**
 * One page of the home deck; a page shorter than per_page is the last one.
 */
data class HomeGameCard(
    val current_page: Int,
    val data: List<Data>,
    val per_page: Int
)
