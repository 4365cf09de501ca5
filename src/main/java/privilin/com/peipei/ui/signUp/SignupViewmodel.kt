/*
 * Exposes the sign-up requests as Singles built on the non-authenticated API. Each Single runs its
 * request on the IO scheduler and delivers its result on the Android main thread, so subscribers
 * can update views directly.
 */
package privilin.com.peipei.ui.signUp

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.LoginData
import privilin.com.peipei.model.login.SmsCode
import privilin.com.peipei.network.Network

class SignupViewmodel : ViewModel() {

    fun getSmsCode(phone: String): Single<PeiPeiResourceApiResponse<SmsCode>> {
        return Network.getPeipeiNonAuthApi()
            .getSmsCode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The form fields go to the API's login call unchanged, and its response carries LoginData.
     */
    fun register(data: Map<String, String>): Single<PeiPeiResourceApiResponse<LoginData>> {
        return Network.getPeipeiNonAuthApi()
            .login(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
