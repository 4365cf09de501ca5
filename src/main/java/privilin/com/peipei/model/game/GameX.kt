/*
 * Immutable game record with name, pin_yin, icon fields, is_approved and weight.
 */
package privilin.com.peipei.model.game

data class GameX(
    val icon: String,
    val icon_url: String,
    val id: Int,
    val is_approved: Int,
    val name: String,
    val pin_yin: String,
    val weight: Int
)
