/*
 * Wraps the GiftX result of a send as a single gift field.
 */
package privilin.com.peipei.model.gift

data class SendGiftResponse(
    val gift: GiftX
)
