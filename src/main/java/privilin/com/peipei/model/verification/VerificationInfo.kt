package privilin.com.peipei.model.verification

/**
 * Both fields are non-null; remaining_cnt has no range check here.
 */
data class VerificationInfo(
    val remaining_cnt: Int,
    val user_verification: UserVerification
)
