/*
 * Immutable value holder with an integer id and two strings, compared field by field.
 */
package privilin.com.peipei.model.profile

data class Albums(
    val id: Int,
    val img: String,
    val url: String
)
