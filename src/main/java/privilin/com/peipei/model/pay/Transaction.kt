/*
 * Holds a transaction's numeric id, type text and confirmed flag.
 */
package privilin.com.peipei.model.pay

data class Transaction(
        val confirmed: Boolean,
        val id: Int,
        val type: String
)
