/*
 * Exposes a one-shot profile request for MainFragment, with the network call on the IO scheduler
 * and the result on the main thread.
 */
package privilin.com.peipei.ui.main

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.network.Network

class MainViewModel : ViewModel() {
    /**
     * Nothing runs until a caller subscribes; each subscription makes its own request.
     */
    fun getMyProfile(): Single<PeiPeiResourceApiResponse<Profile>> {
        return Network.getPeipeiAuthApi().getMyProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
