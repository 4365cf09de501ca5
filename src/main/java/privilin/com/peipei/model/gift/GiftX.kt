/*
 * Holds a balance, deficit, id and status, and is nested inside SendGiftResponse.
 */
package privilin.com.peipei.model.gift

data class GiftX(
    val balance: Int,
    val deficit: Int,
    val id: Int,
    val status: String
)
