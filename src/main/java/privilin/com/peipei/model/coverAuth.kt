package privilin.com.peipei.model

/**
 * The generated toString prints every field, UploadAuth included.
 */
data class coverAuth(
        val FileURL: String,
        val ImageId: String,
        val ImageURL: String,
        val RequestId : String,
        val UploadAddress: String,
        val UploadAuth: String
)
