/*
 * Image upload credentials that Gson reads from capitalized JSON keys.
 */
package privilin.com.peipei.model

import com.google.gson.annotations.SerializedName

/**
 * FileURL and RequestId carry no annotation, so under Gson's default naming their JSON keys are
 * their own names.
 */
data class coverAuth(
        val FileURL: String,
        @SerializedName("ImageId") val imageId: String,
        @SerializedName("ImageURL") val imageURL: String,
        val RequestId : String,
        @SerializedName("UploadAddress") val uploadAddress: String,
        @SerializedName("UploadAuth") val uploadAuth: String
)
