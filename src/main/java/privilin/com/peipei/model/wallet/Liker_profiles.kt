package privilin.com.peipei.model.wallet

import java.io.Serializable

/**
 * A user who liked a moment.
 */
data class Liker_profiles(
    val user_id: Int,
    val nickname: String,
    val avatar_url: String
) : Serializable
