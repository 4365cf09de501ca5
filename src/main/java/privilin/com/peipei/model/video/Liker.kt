/*
 * Holds one liker record with account fields, a verification flag, timestamps and a Pivot.
 */
package privilin.com.peipei.model.video

import privilin.com.peipei.model.comment.Pivot

/**
 * Fields typed Any carry untyped values, so callers must cast them before use.
 */
data class Liker(
    val ban_until: Any,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val is_verified: Int,
    val password: Any,
    val phone: String,
    val pivot: Pivot,
    val updated_at: String
)
