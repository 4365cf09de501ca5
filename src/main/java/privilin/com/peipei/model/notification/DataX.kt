/*
 * A game-card matching entry with proposer profile, Game, GameCard and matching id, where only
 * status is mutable.
 */
package privilin.com.peipei.model.notification

data class DataX(
    val created_at_diff: String,
    val created_at_timestamp: Int,
    val current_user_id: Int,
    val game: Game,
    val game_card: GameCard,
    val game_card_matching_id: Int,
    val proposer_profile: FromUserProfile,
    var status: String
)
