/*
 * Immutable value wrapping one code string; equality compares that string alone.
 */
package privilin.com.peipei.model.login

data class SmsCode (
    val code: String
)
