package privilin.com.peipei.model.reputation

/**
 * A ledger entry: name is "GiftReceived" or "DailyCheckin"; created_at_timestamp is in seconds.
 */
data class Data(
    val created_at_timestamp: Long,
    val meta: Meta,
    val name: String,
    val point: Int
)
