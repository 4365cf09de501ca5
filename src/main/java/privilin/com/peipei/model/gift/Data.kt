/*
 * Holds one received-gift entry: its name, quantity, reputation, timestamp and sender.
 */
package privilin.com.peipei.model.gift

data class Data(
    val created_at_timestamp: Int,
    val name: String,
    val quantity: Int,
    val reputation: Int,
    val sender: Sender
)
