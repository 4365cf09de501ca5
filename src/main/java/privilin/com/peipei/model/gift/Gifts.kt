package privilin.com.peipei.model.gift

/**
 * The gift catalogue.
 */
data class Gifts(val gifts: List<Gift>)
