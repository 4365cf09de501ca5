package privilin.com.peipei.model.blacklist

/**
 * Filename: BlackListData
 */
data class BlackListData(val current_page: Int,
                         val data: List<Data>,
                         val first_page_url: String,
                         val from: Int,
                         val next_page_url: Any,
                         val path: String,
                         val per_page: Int,
                         val prev_page_url: Any,
                         val to: Int)
