/*
 * Four Boolean flags held in one immutable value; equality compares all four.
 */
package privilin.com.peipei.model.message

data class LastReads (
    val like: Boolean,
    val matching: Boolean,
    val remind: Boolean,
    val system_message: Boolean
)
