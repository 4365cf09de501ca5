/*
 * Immutable blacklist entry linking user_id to a blocked user's ID and profile, with String
 * timestamps.
 */
package privilin.com.peipei.model.blacklist

data class Data (

        val blacklistee_profile: BlacklisteeProfile,
        val blacklistee_user_id: Int,
        val created_at: String,
        val id: Int,
        val updated_at: String,
        val user_id: Int
)
