/*
 * One user record in search results; is_followed is the only var, so follow state can change
 * without copying the object.
 */
package privilin.com.peipei.model.search

import privilin.com.peipei.model.video.UserProfileSimple

data class Data(
    val ban_until: Any,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    var is_followed: Boolean,
    val is_verified: Int,
    val password: Any,
    val phone: String,
    val profile_simple: UserProfileSimple,
    val updated_at: String
)
