/*
 * Wraps a single Transaction; data class equality compares that transaction.
 */
package privilin.com.peipei.model.pay

data class AliPayParams(
        val transaction: Transaction
)
