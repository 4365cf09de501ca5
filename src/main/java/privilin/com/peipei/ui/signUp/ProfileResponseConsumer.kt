/*
 * Completes a third-party sign-in after LoginResponseConsumer has saved the token and requested
 * the profile. An error-flagged reply keeps the activity in third-party mode and shows the server
 * message; a good reply saves the phone field text and the profile, leaves third-party mode, opens
 * MainActivity and finishes the sign-up screen. A transport error shows the message
 * HttpExceptionMessageBodyUtil extracts.
 */
package privilin.com.peipei.ui.signUp

import android.content.Intent
import com.aliyun.common.utils.ToastUtil
import io.reactivex.functions.BiConsumer
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

class ProfileResponseConsumer(private val loginConsumer: LoginResponseConsumer) : BiConsumer<PeiPeiResourceApiResponse<Profile>, Throwable> {
    override fun accept(response: PeiPeiResourceApiResponse<Profile>?, e: Throwable?) {
        if (response != null) {
            if (response.error) {
                // Staying in third-party mode means clearing the phone field will not bring back
                // the third-party options in PhoneTextChangedConsumer.
                loginConsumer.activity.is_third_login = true
                ToastUtil.showToast(loginConsumer.activity, response.message)
            } else {
                SharedPreferenceUtils.putString("phone", loginConsumer.activity.findViewById<SplitEdittextView>(R.id.et_phone).text.toString(), loginConsumer.activity)
                loginConsumer.activity.is_third_login = false
                SharedPreferenceUtils.putUser("PREF_USER", response.data, loginConsumer.activity)
                loginConsumer.activity.startActivity(Intent(loginConsumer.activity, MainActivity::class.java))
                loginConsumer.activity.finish()
            }
        }
        if (e != null) {
            ToastUtil.showToast(loginConsumer.activity, HttpExceptionMessageBodyUtil.getErrorMessage(e))
            e.printStackTrace()
        }
    }
}
