/*
 * Groups the game list with the latest and trending sections in one value.
 */
package privilin.com.peipei.model.home

data class HomeSearchData(
    val games: List<Game>,
    val latest: Latest,
    val trending: Trending
)
