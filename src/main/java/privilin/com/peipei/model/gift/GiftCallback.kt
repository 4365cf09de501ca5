/*
 * Carries a balance, deficit, id and status, with the same fields as GiftX.
 */
package privilin.com.peipei.model.gift

data class GiftCallback(
    val balance: Int,
    val deficit: Int,
    val id: Int,
    val status: String
)
