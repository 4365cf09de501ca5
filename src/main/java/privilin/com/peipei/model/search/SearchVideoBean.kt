package privilin.com.peipei.model.search

import privilin.com.peipei.model.NormalDataBean

/**
 * One page of videos found by a search.
 */
data class SearchVideoBean(val videos: NormalDataBean<List<DataX>>)
