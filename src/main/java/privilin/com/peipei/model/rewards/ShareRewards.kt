/*
 * Pairs a count with the list of reward tiers, each one a Meta.
 */
package privilin.com.peipei.model.rewards

data class ShareRewards(
    val count: Int,
    val meta: List<Meta>
)
