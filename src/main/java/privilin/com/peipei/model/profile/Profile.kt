/*
 * Holds one user profile as a data class, so equality, hashCode and copy cover every constructor
 * field.
 */
package privilin.com.peipei.model.profile

/**
 * The last five fields are var and can change in place; avatar and voice are typed Any, so they
 * accept any non-null value.
 */
data class Profile(
    val avatar: Any,
    val avatar_url: String,
    val balance: Int,
    val date_of_birth: String,
    val followers_total: Int,
    val following_total: Int,
    val gender: String,
    val id: Int,
    val like_total: Int,
    val location: String,
    val nickname: String,
    val reputation: Int,
    val sign: String,
    val signature: String,
    val tags: List<tag>,
    val user_id: Int,
    val voice: Any,
    val voice_duration: Int,
    val voice_url: String,
    var is_following: Boolean,
    var is_followed: Boolean,
    var urid: String,
    var reputation_level: Int,
    var alias: String
)
