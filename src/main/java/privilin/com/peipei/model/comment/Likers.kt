/*
 * Describes one entry in a comment's likers list, with account fields and a Pivot.
 */
package privilin.com.peipei.model.comment

data class Likers(
    val ban_until: Any,
    val created_at: String,
    val deleted_at: Any,
    val id: String,
    val is_verified: Int,
    val password: Any,
    val phone: String,
    val pivot: Pivot,
    val updated_at: String
)
