/*
 * Holds one user's account for a game, pairing the nested Game and AuthorProfileFull with ids,
 * nickname, server, background and timestamp strings.
 */
package privilin.com.peipei.model.game

/**
 * Every property is var, so any field can be reassigned after construction.
 */
data class Data(
    var alias: String,
    var author_profile_full: AuthorProfileFull,
    var background: String,
    var background_url: String,
    var created_at: String,
    var deleted_at: String,
    var game: Game,
    var game_account: String,
    var game_id: Int,
    var game_nickname: String,
    var id: Int,
    var platform_id: Int,
    var server: String,
    var updated_at: String,
    var user_id: Int
)
