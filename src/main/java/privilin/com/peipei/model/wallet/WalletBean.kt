/*
 * Wallet summary holding balances as strings, deposit and withdraw rates, and withdraw info.
 */
package privilin.com.peipei.model.wallet

data class WalletBean(
    val balance: String,
    val balance_cny: String,
    val deposit_rate: Float,
    val frozen_cny: String,
    val withdraw_info: WithdrawInfo,
    val withdraw_rate: Double
)
