/*
 * Receives the third-party login reply started by SignUpActivity.login. On success it saves the
 * returned access token and then requests the user's profile, handing that reply to
 * ProfileResponseConsumer, which finishes the sign-in. On failure it puts the activity in
 * third-party mode and hides the third-party options, so the next submit from CheckClickListener
 * sends the uid, platform and nickname along with the phone and code.
 */
package privilin.com.peipei.ui.signUp

import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.PeiPeiApplication
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.LoginData
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.SharedPreferenceUtils

class LoginResponseConsumer(val activity: SignUpActivity) : BiConsumer<PeiPeiResourceApiResponse<LoginData>, Throwable> {
    override fun accept(response: PeiPeiResourceApiResponse<LoginData>?, e: Throwable?) {
        if (response != null) {
            // The token is written before the profile request is built, so it is already in
            // preferences when that request runs.
            SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", response.data.access_token, PeiPeiApplication.mContext)
            Network
                    .getPeipeiAuthApi()
                    .getMyProfile()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(activity)
                    .subscribe(ProfileResponseConsumer(this))
        }
        if (e != null) {
            activity.is_third_login = true
            activity.thirdLoginIconLayout.visibility = View.INVISIBLE
            activity.thirdLoginTextLayout.visibility = View.INVISIBLE
            e.printStackTrace()
        }
    }
}
