/*
 * Video upload credentials; the annotations map capitalized JSON keys to lowercase properties.
 */
package privilin.com.peipei.model

import com.google.gson.annotations.SerializedName

/**
 * RequestId is unannotated and keeps its own name as its JSON key.
 */
data class videoAuth(
        val RequestId: String,
        @SerializedName("UploadAddress") val uploadAddress: String,
        @SerializedName("UploadAuth") val uploadAuth: String,
        @SerializedName("VideoId") val videoId: String
)
