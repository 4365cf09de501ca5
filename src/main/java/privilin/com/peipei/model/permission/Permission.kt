/*
 * Holds one user's Int settings for each notification kind plus group settings for at, comment and
 * forward.
 */
package privilin.com.peipei.model.permission

data class Permission(
        val at_group: Int,
        val comment_group: Int,
        val created_at: Any,
        val forward_group: Int,
        val id: Int,
        val notify_at: Int,
        val notify_comment: Int,
        val notify_follow: Int,
        val notify_forward: Int,
        val notify_like: Int,
        val notify_message_from_strangers: Int,
        val notify_publish_from_following: Int,
        val updated_at: String,
        val user_id: Int
)
