/*
 * Holds a user's withdrawal account, real name and record timestamps.
 */
package privilin.com.peipei.model.wallet

data class WithdrawInfo(
    val account: String,
    val created_at: String,
    val id: Int,
    val real_name: String,
    val updated_at: String,
    val user_id: Int
)
