/*
 * Immutable data class for one user's game card: the linked GameXX and Platforms objects next to
 * their ids, plus account, nickname, server and string timestamps.
 */
package privilin.com.peipei.model.game

data class GameCard(
    val author_profile_full: AuthorProfileFullX,
    val background: String,
    val background_url: String,
    val created_at: String,
    val deleted_at: Any,
    val game: GameXX,
    val game_account: String,
    val game_id: Int,
    val game_nickname: String,
    val id: Int,
    val platform: Platforms,
    val platform_id: Int,
    val server: String,
    val updated_at: String,
    val user_id: Int
)
