/*
 * Same fields and types as GameX; GameCard.game holds this type.
 */
package privilin.com.peipei.model.game

data class GameXX(
    val icon: String,
    val icon_url: String,
    val id: Int,
    val is_approved: Int,
    val name: String,
    val pin_yin: String,
    val weight: Int
)
