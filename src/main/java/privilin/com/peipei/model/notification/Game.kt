/*
 * Minimal game reference, an id and a name, carried inside DataX.
 */
package privilin.com.peipei.model.notification

data class Game(
    val id: Int,
    val name: String
)
