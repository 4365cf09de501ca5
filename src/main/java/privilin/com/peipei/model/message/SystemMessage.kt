/*
 * Immutable record with a title, content and timestamps; deleted_at is typed Any, so it takes any
 * non-null value.
 */
package privilin.com.peipei.model.message

data class SystemMessage (
    val content: String,
    val created_at: String,
    val created_at_timestamp: Int,
    val deleted_at: Any,
    val id: Int,
    val title: String,
    val to_user_id: Int,
    val updated_at: String
)
