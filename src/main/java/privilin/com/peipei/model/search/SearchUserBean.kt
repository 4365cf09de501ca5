package privilin.com.peipei.model.search

import privilin.com.peipei.model.NormalDataBean

/**
 * One page of users found by a search.
 */
data class SearchUserBean(val users: NormalDataBean<List<Data>>)
