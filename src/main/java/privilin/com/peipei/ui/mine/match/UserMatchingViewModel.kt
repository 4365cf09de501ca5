/*
 * Wraps three calls on the authenticated API: loading the viewer's cards, loading another user's
 * cards, and deleting a card. Each is returned as a Single that makes its request on the IO
 * scheduler and delivers the result on the Android main thread. This is why the fragment can
 * update its list and adapter directly in its callbacks.
 */
package privilin.com.peipei.ui.mine.match

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.game.Data
import privilin.com.peipei.network.Network

class UserMatchingViewModel: ViewModel() {

    fun  getGameCard():Single<PeiPeiResourceApiResponse<List<Data>>>{
        return Network.getPeipeiAuthApi().getMyGameCards()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOthersGameCard(userId: String):
            Single<PeiPeiResourceApiResponse<List<Data>>>{
        return Network.getPeipeiAuthApi().getOthersGameCards(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteGameCard(id:String): Single<PeiPeiResourceApiResponse<Any>>{
        return Network.getPeipeiAuthApi().deleteGameCard(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
