/*
 * Holds a game's id, name, icon, approval flag and weight as read-only values.
 */
package privilin.com.peipei.model.game

data class Game(
    val icon: Any,
    val icon_url: String,
    val id: Int,
    val is_approved: Int,
    val name: String,
    val pin_yin: String,
    val weight: Int
)
