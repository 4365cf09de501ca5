/*
 * Single-field data class wrapping message text, with value-based equality and copy.
 */
package privilin.com.peipei.model

data class MsgBody(
        val text: String
)
