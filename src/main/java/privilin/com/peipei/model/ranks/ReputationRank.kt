package privilin.com.peipei.model.ranks

/**
 * A row of a ranking; reputation holds the ranked value.
 */
data class ReputationRank(
    val avatar_url: String,
    val nickname: String,
    val reputation: Int,
    val user_id: Int
)
