/*
 * Fetches the games list for a given platform id through Network and hands it back as an Rx Single
 * for the caller to subscribe to.
 */
package privilin.com.peipei.ui.game

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.network.Network

class GamesViewModel : ViewModel() {

    fun getGames(platformId: String)
            : Single<PeiPeiResourceApiResponse<List<Games>>> {
        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so subscribers may update views directly.
        return Network.getPeipeiAuthApi().getGamesList(platformId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
