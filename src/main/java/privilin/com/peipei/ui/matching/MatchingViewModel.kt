/*
 * Exposes three calls of the authenticated API, each as a Single that runs its request on the IO
 * scheduler and delivers its result on the Android main thread. Nothing is sent until a caller
 * subscribes, and each new subscription sends a new request.
 */
package privilin.com.peipei.ui.matching

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.game.HomeGameCard
import privilin.com.peipei.model.game.Platforms
import privilin.com.peipei.network.Network

class MatchingViewModel : ViewModel() {






    /**
     * The query map is passed to the API unchanged.
     */
    fun getMatching(query:MutableMap<String,String>):Single<PeiPeiResourceApiResponse<HomeGameCard>>{

        return Network.getPeipeiAuthApi().getHomeGameCards(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    fun getPlatform():Single<PeiPeiResourceApiResponse<List<Platforms>>>{

        return Network.getPeipeiAuthApi().getPlatForms()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun applyMatch(cardId:String):Single<PeiPeiResourceApiResponse<Any>>{

        return Network.getPeipeiAuthApi().applyMatch(cardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
