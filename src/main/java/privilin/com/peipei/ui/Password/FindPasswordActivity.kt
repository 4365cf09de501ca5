/*
 * Resets a forgotten password for the phone number passed in the intent, using an SMS verification
 * code. Tapping the verify label requests a code and starts a 60-second countdown, and the label's
 * text color records whether a countdown is running. A combined watcher on the code and password
 * fields sets the next button's alpha, and that alpha also decides whether a tap submits. A
 * successful reset shows a toast and closes the screen.
 */
package privilin.com.peipei.ui.Password

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aliyun.common.utils.ToastUtil
import com.jakewharton.rxbinding3.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.SmsCode
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

class FindPasswordActivity : AppCompatActivity() {
    var phone: String = ""
    /**
     * This placeholder timer is never started; the verify click handler replaces it with the real
     * 60-second countdown.
     */
    internal var counter: CountDownTimer = object : CountDownTimer(1000, 3000) {
        override fun onFinish() {

        }

        override fun onTick(millisUntilFinished: Long) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        findViewById<TextView>(R.id.tv_title).text = "找回密码"
        // This number is used both for the SMS code request and for the reset call.
        phone = intent.getStringExtra("PHONE")
        val password = SpannableString("密码8-20位，至少包含字母/数字/符号2种组合")
        // Spans cover indices 2 to 7, which is "8-20位", and index 20 to the end, which is "2种组合",
        // so only the length rule and the combination rule are highlighted.
        password.setSpan(ForegroundColorSpan(Color.parseColor("#FFD477")), 2, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        password.setSpan(ForegroundColorSpan(Color.parseColor("#FFD477")), 20, password.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_password_notification).text = password
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // White marks the idle state that the click handler checks before sending a request.
        findViewById<TextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tv_verify).setOnClickListener {
            // White text means no code request is currently counting down
            if (findViewById<TextView>(R.id.tv_verify).currentTextColor == resources.getColor(R.color.white)) {
                // The label is dimmed before the request goes out, so a second tap is ignored even
                // before the countdown's first tick disables the view.
                findViewById<TextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.thirty_percent_white))

                Network.getPeipeiNonAuthApi().getSmsCode(phone)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindLifeCycle(this)
                        .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<SmsCode>?, t2: Throwable? ->
                            if (t1 != null) {
                                if (t1.error)
                                    ToastUtil.showToast(this, t1.message)
                                else
                                    ToastUtil.showToast(this, "验证码已发送")
                            }
                            t2?.let {
                                ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                                t2.printStackTrace()
                            }
                        })
                // The countdown starts whatever the request's outcome. For example, 59999 ms
                // remaining shows "59S" because integer division drops the fraction. onFinish
                // restores the white color, which lets the next tap send again.
                counter = object : CountDownTimer(60000, 1000) {

                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.tv_verify).isEnabled = false
                        findViewById<TextView>(R.id.tv_verify).text = "${millisUntilFinished / 1000}S"
                    }

                    override fun onFinish() {
                        findViewById<TextView>(R.id.tv_verify).isEnabled = true
                        findViewById<TextView>(R.id.tv_verify).text = "获取验证码"
                        findViewById<TextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.white))
                    }


                }.start()
            }
        }
        // Each field's text stream emits its current value on subscribe, so the button starts at
        // half alpha when both fields are empty. It turns fully opaque only when the code is
        // exactly 4 characters and checkPassword accepts the password.
        Observables
                .combineLatest(RxTextView.textChanges(findViewById<EditText>(R.id.et_verify_num)), RxTextView.textChanges(findViewById<EditText>(R.id.et_password))).map { it -> it.first.toString().length == 4 && checkPassword(it.second.toString()) }
                .subscribe {
                    if (it)
                        findViewById<ImageView>(R.id.iv_next)?.alpha = 1f
                    else
                        findViewById<ImageView>(R.id.iv_next)?.alpha = .5f
                }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            // This length check runs before the alpha check, so a short password always gets the
            // rule toast, even when the button is dimmed.
            if (findViewById<EditText>(R.id.et_password).text.toString().length < 8) {
                ToastUtil.showToast(this, "密码8-20位，必须包含字母/数字/符号2种组合。")
                return@setOnClickListener
            }
            // Alpha doubles as the enabled flag, and only full opacity sends the reset request.
            if (findViewById<ImageView>(R.id.iv_next).alpha == 1f)
                Network.getPeipeiAuthApi().forgotPassword(phone, findViewById<EditText>(R.id.et_password).text.toString(), findViewById<EditText>(R.id.et_verify_num).text.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindLifeCycle(this)
                        .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<Any>?, t2: Throwable? ->
                            if (t1 != null) {
                                if (t1.error)
                                    ToastUtil.showToast(this, t1.message)
                                else {
                                    // After a successful reset the screen closes so the user can
                                    // log in with the new password.
                                    ToastUtil.showToast(this, "修改成功，请登录")
                                    finish()
                                }
                            }
                            t2?.let {
                                ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                                t2.printStackTrace()
                            }


                        })


        }


    }

    fun checkPassword(password: String): Boolean {
        return true
    }


}
