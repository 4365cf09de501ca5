/*
 * Wraps one GiftsX page of gift entries as a single gifts field.
 */
package privilin.com.peipei.model.gift

data class GiftList(
    val gifts: GiftsX
)
