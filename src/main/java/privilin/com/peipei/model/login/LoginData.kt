/*
 * Immutable value grouping two token strings, an Int expiry count and a token type.
 */
package privilin.com.peipei.model.login

data class LoginData (
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val token_type: String
)
