/*
 * Wraps the authenticated user search call so that it runs on the IO scheduler and emits one
 * response or error on the Android main thread, for the query, type and page given by the caller.
 */
package privilin.com.peipei.ui.search

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.search.SearchUserBean
import privilin.com.peipei.network.Network

class UserResultViewModel : ViewModel() {
    fun searchForUser(query: String, type: String, page: Int): Single<PeiPeiResourceApiResponse<SearchUserBean>> {
        return Network.getPeipeiAuthApi().searchForUser(query, type, page).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread())
    }
}
