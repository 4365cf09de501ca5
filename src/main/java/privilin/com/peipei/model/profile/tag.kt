/*
 * Immutable tag entry that Profile keeps in its tags list.
 */
package privilin.com.peipei.model.profile

data class tag(
    val id: Int,
    val tag: String,
    val usage: Int
)
