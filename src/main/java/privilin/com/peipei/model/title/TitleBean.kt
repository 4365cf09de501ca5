package privilin.com.peipei.model.title

/**
 * A section header of the search page; isShowMore shows its "more" link.
 */
data class TitleBean(val title: String, val isShowMore: Boolean)
