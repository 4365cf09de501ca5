/*
 * Pairs a cny amount with a pp_dollar amount and a changeable selected flag.
 */
package privilin.com.peipei.model.wallet

data class DepositListData(
    val cny: Int,
    val pp_dollar: Int,
    var isSelected:Boolean
)
