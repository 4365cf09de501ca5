/*
 * Exposes three ranking requests from the authenticated API as Singles that run on the IO
 * scheduler and deliver results on the Android main thread. The view model holds no state or
 * subscriptions: each call builds a fresh Single that does nothing until the caller subscribes,
 * and disposing it is left to the caller.
 */
package privilin.com.peipei.ui.search.rank

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.ranks.ReputationRank
import privilin.com.peipei.network.Network

class TopRankViewModel : ViewModel() {

    /**
     * Only the reputation list is paged; the other two rankings take no page number.
     */
    fun getReputations(page: Int): Single<PeiPeiResourceApiResponse<List<ReputationRank>>> {
        return Network.getPeipeiAuthApi()
                .getReputationRank(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    fun getBillionairesRank(): Single<PeiPeiResourceApiResponse<List<ReputationRank>>> {
        return Network.getPeipeiAuthApi()
                .getBillionairesRank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    fun getMatchRank(): Single<PeiPeiResourceApiResponse<List<ReputationRank>>> {
        return Network.getPeipeiAuthApi()
                .getMatchRank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
