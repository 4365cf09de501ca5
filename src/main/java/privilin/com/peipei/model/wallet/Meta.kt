/*
 * Extra detail attached to a Deposit, carrying only a sub_type string.
 */
package privilin.com.peipei.model.wallet

data class Meta(
        val sub_type: String
)
