/*
 * A CountDownTimer whose tick and finish callbacks do nothing; it serves as the starting value of
 * SignUpActivity.counter.
 */
package privilin.com.peipei.ui.signUp

import android.os.CountDownTimer

class SignUpCounterTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {

    }

    override fun onTick(millisUntilFinished: Long) {
    }
}
