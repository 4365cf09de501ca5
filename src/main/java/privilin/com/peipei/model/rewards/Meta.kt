/*
 * One reward tier with its points, a text threshold and redeemable/redeemed flags.
 */
package privilin.com.peipei.model.rewards

data class Meta(
    val is_redeemable: Boolean,
    val is_redeemed: Boolean,
    val points: Int,
    val threshold: String
)
