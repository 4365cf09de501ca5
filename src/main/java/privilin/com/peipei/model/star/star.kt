package privilin.com.peipei.model.star

/**
 * One page of likes received, grouped per liked item.
 */
data class star(
    val current_page: Int,
    val data: List<StarBean>,
    val per_page: Int
)
