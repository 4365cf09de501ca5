package privilin.com.peipei.model.reputation

/**
 * One page of the reputation ledger.
 */
data class ReputationBean(
    val current_page: Int,
    val data: List<Data>,
    val per_page: Int
)
