/*
 * Wraps the authenticated API's match search in a Single that runs the network work on the IO
 * scheduler and delivers the result on the Android main thread, where the fragment updates its
 * list.
 */
package privilin.com.peipei.ui.search

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.search.SearchMatchBean
import privilin.com.peipei.network.Network

class MatchingResultViewModel : ViewModel() {
    fun searchMatch(query: String, type: String,page:Int): Single<PeiPeiResourceApiResponse<SearchMatchBean>> {
        return Network.getPeipeiAuthApi()
            .searchForMatch(query,type,page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
