package privilin.com.peipei.model.message

/**
 * A gift just sent: picture, name, quantity, points paid and reputation given, as text for the
 * chat message that announces it.
 */
data class SendGiftBean(
    val img: String,
    val name: String,
    val count: String,
    val points: String,
    val reputation: String
)
