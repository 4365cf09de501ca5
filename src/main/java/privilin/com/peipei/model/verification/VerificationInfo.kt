package privilin.com.peipei.model.verification

/**
 * user_verification is null until the user first submits one; remaining_cnt has no range check here.
 */
data class VerificationInfo(
    val remaining_cnt: Int,
    val user_verification: UserVerification
)
