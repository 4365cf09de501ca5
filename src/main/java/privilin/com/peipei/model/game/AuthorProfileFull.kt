/*
 * Immutable profile record of fourteen non-null properties; being a data class, its equals,
 * hashCode, toString, copy and componentN functions use all of them, in declaration order.
 */
package privilin.com.peipei.model.game

data class AuthorProfileFull(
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
