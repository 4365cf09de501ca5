/*
 * Immutable record joining two user ids and a video id; it nests only the receiving user's
 * profile.
 */
package privilin.com.peipei.model.comment

data class at(
    val content: String,
    val created_at: String,
    val deleted_at: Any,
    val from_user_id: Int,
    val id: Int,
    val to_user_id: Int,
    val to_user_profile: ToUserProfile,
    val type: String,
    val updated_at: String,
    val video_id: Int
)
