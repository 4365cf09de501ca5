/*
 * Holds one user's verification record as plain values, timestamps included as strings;
 * VerificationInfo pairs it with a remaining count.
 */
package privilin.com.peipei.model.verification

data class UserVerification(
    val created_at: String,
    val id: Int,
    val name: String,
    val number: String,
    val status: String,
    val type: String,
    val updated_at: String,
    val user_id: Int
)
