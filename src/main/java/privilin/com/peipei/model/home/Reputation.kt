/*
 * Immutable user entry with avatar URL, nickname and id, listed under Trending.
 */
package privilin.com.peipei.model.home

data class Reputation(
    val avatar_url: String,
    val nickname: String,
    val user_id: Int
)
