/*
 * Immutable game entry holding icon, icon URL, id, name and pin_yin.
 */
package privilin.com.peipei.model.home

data class Game(
    val icon: String,
    val icon_url: String,
    val id: Int,
    val name: String,
    val pin_yin: String
)
