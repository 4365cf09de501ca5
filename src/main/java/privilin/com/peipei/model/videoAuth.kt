package privilin.com.peipei.model

/**
 * The generated toString prints every field, UploadAuth included.
 */
data class videoAuth(
        val RequestId: String,
        val UploadAddress: String,
        val UploadAuth: String,
        val VideoId: String
)
