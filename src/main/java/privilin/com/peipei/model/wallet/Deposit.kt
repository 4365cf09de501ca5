/*
 * One wallet bill record. BillAdapter reads created_at as seconds in text, and the history screen
 * keeps only type deposit.
 */
package privilin.com.peipei.model.wallet

data class Deposit(
        val amount: Int,
        val confirmed: Boolean,
        val created_at: String,
        val id: Int,
        val meta: Meta,
        val payable_id: Int,
        val payable_type: String,
        val type: String,
        val updated_at: String,
        val uuid: String,
        val wallet_id: Int
)
