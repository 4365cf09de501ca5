/*
 * Holds the same fourteen non-null properties, with the same names, types and order, as
 * AuthorProfileFull, but as a separate data class, so instances of the two never compare equal.
 */
package privilin.com.peipei.model.game

data class AuthorProfileFullX(
        val avatar: String,
        val avatar_url: String,
        val date_of_birth: String,
        val gender: Int,
        val id: Int,
        val location: String,
        val nickname: String,
        val reputation: Int,
        val sign: String,
        val signature: String,
        val user_id: Int,
        val voice: String,
        val voice_duration: Int,
        val voice_url: String
)
