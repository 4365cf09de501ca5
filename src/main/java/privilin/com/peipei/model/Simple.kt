/*
 * Data class wrapping one string value, with value-based equality and copy.
 */
package privilin.com.peipei.model

data class Simple(
        val value: String
)
