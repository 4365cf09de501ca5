/*
 * Wraps four auth-API calls for profiles and albums, for the current user and for another user
 * given by userId. Each method returns a Single that runs on the io scheduler and delivers on the
 * Android main thread. Nothing is cached or held here, so each subscription makes a fresh request,
 * and the caller owns the subscription and its lifetime.
 */
package privilin.com.peipei.ui.mine

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Albums
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.network.Network

class MineViewModel() : ViewModel(){

    fun getAlbums() : Single<PeiPeiResourceApiResponse<List<Albums>>>{
        return Network.getPeipeiAuthApi().getMyAlbums()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUserProfile() : Single<PeiPeiResourceApiResponse<Profile>> {
        return Network.getPeipeiAuthApi().getMyProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * userId is passed through unchanged, so an empty or unknown id is left to the server to
     * handle.
     */
    fun getOthersProfile(userId: String) : Single<PeiPeiResourceApiResponse<Profile>> {
        return Network.getPeipeiAuthApi().getUserProfile(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOtherAlbums(userId: String) : Single<PeiPeiResourceApiResponse<List<Albums>>>{
        return Network.getPeipeiAuthApi().getOtherAlbums(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
