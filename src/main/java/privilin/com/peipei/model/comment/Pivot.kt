/*
 * Pairs a likable_id with a user_id, plus created and updated times.
 */
package privilin.com.peipei.model.comment

data class Pivot(
    val created_at: String,
    val likable_id: Int,
    val updated_at: String,
    val user_id: Int
)
