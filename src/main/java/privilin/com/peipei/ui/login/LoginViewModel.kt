/*
 * Wraps the non-authenticated network API for the login screen. Each request comes back as a
 * Single that subscribes on the IO scheduler and delivers on the Android main thread.
 */
package privilin.com.peipei.ui.login

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.LoginData
import privilin.com.peipei.network.Network

class LoginViewModel : ViewModel() {

    /**
     * Passes platform, uid, timestamp and sign through unchanged; the response payload is untyped.
     */
    fun getAccessToken(platform: String, mUid: String,
                       timestamp: String, sign: String): Single<PeiPeiResourceApiResponse<Any>> {
        return Network.getPeipeiNonAuthApi().getAccessToken(platform, mUid, timestamp, sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun login(data: Map<String, String>): Single<PeiPeiResourceApiResponse<LoginData>> {

        return Network.getPeipeiNonAuthApi().login(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }
}
