/*
 * Wraps the two profile requests of the authenticated API as Singles that run on the IO scheduler
 * and deliver on the Android main thread, so callers can update views in their callbacks.
 */
package privilin.com.peipei.ui.mine.data

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.network.Network

class UserProfileViewModel : ViewModel() {

    fun getUserProfile(): Single<PeiPeiResourceApiResponse<Profile>> {

        return  Network.getPeipeiAuthApi().getMyProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Passes userId straight to the API's per-user profile request.
     */
    fun getOthersProfile(userId: String) : Single<PeiPeiResourceApiResponse<Profile>>{
        return Network.getPeipeiAuthApi().getUserProfile(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
