/*
 * Describes the platform nested in each DataXX card; icon is typed Any.
 */
package privilin.com.peipei.model.search

data class Platform(
        val icon: Any,
        val icon_url: String,
        val id: Int,
        val name: String
)
