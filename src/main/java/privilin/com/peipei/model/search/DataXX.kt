/*
 * Holds one game card from a GameCards page, nesting a Game and a Platform beside their numeric
 * ids, plus an AuthorProfileFull from the game model package.
 */
package privilin.com.peipei.model.search

/**
 * deleted_at is typed Any, so its contents go unchecked at compile time.
 */
data class DataXX(
        val author_profile_full: privilin.com.peipei.model.game.AuthorProfileFull,
        val background: String,
        val background_url: String,
        val created_at: String,
        val deleted_at: Any,
        val game: Game,
        val game_account: String,
        val game_id: Int,
        val game_nickname: String,
        val id: Int,
        val platform: Platform,
        val platform_id: Int,
        val server: String,
        val updated_at: String,
        val user_id: Int
)
