/*
 * Requests an SMS code when the verify link is tapped, using the link's text color as the enable
 * flag: PhoneTextChangedConsumer colors it white only for an 11-digit number, and
 * VerifyCountDownTimer turns it white again when the wait ends. A tap on a dimmed link does
 * nothing.
 */
package privilin.com.peipei.ui.signUp

import android.view.View
import android.widget.TextView
import com.aliyun.common.utils.ToastUtil
import io.reactivex.functions.Consumer
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

class VerifyClickListener(val activity: SignUpActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (activity.findViewById<TextView>(R.id.tv_verify).currentTextColor == activity.resources.getColor(R.color.white)) {
            // Dimming at once makes a second quick tap fail the color check before the timer's
            // first tick disables the link.
            activity.findViewById<TextView>(R.id.tv_verify).setTextColor(activity.resources.getColor(R.color.thirty_percent_white))
            activity
                    .viewmode
                    .getSmsCode(activity.findViewById<SplitEdittextView>(R.id.et_phone).phoneCode!!)
                    .bindLifeCycle(activity)
                    .subscribe(SmsCodeConsumer(this), Consumer { ToastUtil.showToast(activity, HttpExceptionMessageBodyUtil.getErrorMessage(it)) })
            activity.counter = VerifyCountDownTimer(this, 60000, 1000).start()
        }
    }
}
