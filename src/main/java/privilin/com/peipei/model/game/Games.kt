/*
 * Smaller game record with only icon, id, name and pin_yin.
 */
package privilin.com.peipei.model.game

data class Games(
    val icon: String,
    val id: Int,
    val name: String,
    val pin_yin: String
)
