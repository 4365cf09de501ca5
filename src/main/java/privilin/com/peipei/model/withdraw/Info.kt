/*
 * Holds one withdrawal account record with its owner, real name, id and timestamps.
 */
package privilin.com.peipei.model.withdraw

data class Info(
    val account: String,
    val created_at: String,
    val id: Int,
    val real_name: String,
    val updated_at: String,
    val user_id: Int
)
