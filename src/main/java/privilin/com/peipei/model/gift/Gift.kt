/*
 * Describes one gift choice; only isSelected can change after construction.
 */
package privilin.com.peipei.model.gift

data class Gift(
    val description: Any,
    val id: Int,
    val img: String,
    val name: String,
    val price_float: Int,
    val reputation: Int,
    var isSelected: Boolean
)
