/*
 * Fetches the home search data through the authenticated API, with the work on the IO scheduler
 * and the single result or error delivered on the Android main thread.
 */
package privilin.com.peipei.ui.search

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.home.HomeSearchData
import privilin.com.peipei.network.Network

class SearchViewmodel : ViewModel() {

    fun getSearchData(): Single<PeiPeiResourceApiResponse<HomeSearchData>> {

        return Network.getPeipeiAuthApi().getHomeSearchData().subscribeOn(
        Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread())
    }
}
