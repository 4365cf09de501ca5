/*
 * Describes the game nested in each DataXX card; icon is typed Any.
 */
package privilin.com.peipei.model.search

data class Game(
        val icon: Any,
        val icon_url: String,
        val id: Int,
        val is_approved: Int,
        val name: String,
        val pin_yin: String,
        val weight: Int
)
