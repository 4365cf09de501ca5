package privilin.com.peipei.model.game

/**
 * A game platform; icon is the asset key, icon_url its full address.
 */
data class Platforms(
    val icon: String,
    val icon_url: String,
    val id: Int,
    val name: String
)
