/*
 * Drives the wait after a code request: each tick disables the verify link and shows the whole
 * seconds left, and the finish re-enables it, restores its label and colors it white, which
 * VerifyClickListener needs before accepting another tap.
 */
package privilin.com.peipei.ui.signUp

import android.os.CountDownTimer
import android.widget.TextView
import privilin.com.peipei.R

class VerifyCountDownTimer(val clickListener: VerifyClickListener,millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        clickListener.activity.findViewById<TextView>(R.id.tv_verify).isEnabled = false
        // Integer division drops the remainder, so 59400 ms left shows 59S.
        clickListener.activity.findViewById<TextView>(R.id.tv_verify).text = "${millisUntilFinished / 1000}S"
    }

    override fun onFinish() {
        clickListener.activity.findViewById<TextView>(R.id.tv_verify).isEnabled = true
        clickListener.activity.findViewById<TextView>(R.id.tv_verify).text = "获取验证码"
        clickListener.activity.findViewById<TextView>(R.id.tv_verify).setTextColor(clickListener.activity.resources.getColor(R.color.white))
    }
}
