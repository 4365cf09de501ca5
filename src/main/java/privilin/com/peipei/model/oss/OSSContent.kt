/*
 * Holds a key id, bucket, endpoint, signature and list of available folders.
 */
package privilin.com.peipei.model.oss

data class OSSContent(
        val access_key_id: String,
        val available_folder: List<String>,
        val bucket: String,
        val endpoint: String,
        val signature: String
)
