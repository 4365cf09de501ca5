package privilin.com.peipei.model.star

import privilin.com.peipei.model.wallet.Liker_profiles

/**
 * Likes on one video or comment (type "video" or "comment"), newest liker first;
 * created_at_timestamp is in seconds.
 */
data class StarBean(
    val cover_url: String,
    val created_at_timestamp: Long,
    val id: Int,
    val liker_profiles: List<Liker_profiles>,
    val type: String
)
