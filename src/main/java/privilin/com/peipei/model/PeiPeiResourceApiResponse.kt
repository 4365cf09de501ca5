/*
 * Generic response envelope with an error flag, message, status and covariant payload data.
 */
package privilin.com.peipei.model

class PeiPeiResourceApiResponse<out T>(
        val error: Boolean,
        val data: T,
        val message: String,
        val status: String
)
