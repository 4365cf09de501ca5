/*
 * Handles the reply to the phone registration that CheckClickListener sends outside third-party
 * mode. An error-flagged reply shows its message; a good reply saves the phone field text and the
 * returned access token, opens MainActivity and finishes the sign-up screen. A transport error
 * shows the message HttpExceptionMessageBodyUtil extracts; the response and error checks are
 * independent of each other.
 */
package privilin.com.peipei.ui.signUp

import android.content.Intent
import com.aliyun.common.utils.ToastUtil
import io.reactivex.functions.BiConsumer
import privilin.com.peipei.MainActivity
import privilin.com.peipei.PeiPeiApplication
import privilin.com.peipei.R
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.LoginData
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

class RegisterResultConsumer(val clickListener: CheckClickListener) : BiConsumer<PeiPeiResourceApiResponse<LoginData>, Throwable> {
    override fun accept(response: PeiPeiResourceApiResponse<LoginData>?, error: Throwable?) {
        if (response != null && response.error) {
            ToastUtil.showToast(clickListener.activity, response.message)
        } else if (response != null) {
            SharedPreferenceUtils.putString("phone", clickListener.activity.findViewById<SplitEdittextView>(R.id.et_phone).text.toString(), clickListener.activity)
            // Unlike the third-party path, no profile is fetched or stored here before
            // MainActivity opens.
            SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", response.data.access_token, PeiPeiApplication.mContext)
            clickListener.activity.startActivity(Intent(clickListener.activity, MainActivity::class.java))
            clickListener.activity.finish()
        }
        if (error != null) {
            ToastUtil.showToast(clickListener.activity, HttpExceptionMessageBodyUtil.getErrorMessage(error))
        }
    }
}
