/*
 * Card data inside DataX: game id, game nickname, server, platform id and background URL.
 */
package privilin.com.peipei.model.notification

data class GameCard(
    val background_url: String,
    val game_id: Int,
    val game_nickname: String,
    val id: Int,
    val platform_id: Int,
    val server: String
)
