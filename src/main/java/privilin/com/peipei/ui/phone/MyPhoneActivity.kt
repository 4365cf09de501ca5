/*
 * Both buttons use the activity as their click listener, and widgetClick requires the trimmed new
 * number to be 11 characters before it does anything else. Requesting a code starts a 60-second
 * CountDownTimer held in counter; while counter is set, further code taps are ignored, and
 * onFinish clears it. Confirming also needs a 4-character code and calls changePhone, and only a
 * reply without error stores the number under "phone" and closes the screen. releaseResource
 * cancels a running timer.
 */
package privilin.com.peipei.ui.phone

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.login.SmsCode
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

/**
 * Shows the bound phone number and binds a new one: an SMS code is sent to the new number, and
 * change_phone takes the number with that code. The stored "phone" follows the change.
 */
class MyPhoneActivity : BaseActivity() {

    /**
     * Set when a code is requested and cleared by onFinish; while it is non-null the code button
     * is locked.
     */
    var counter: CountDownTimer? = null

    override fun initLayout(): Int = R.layout.activity_my_phone

    override fun initView() {
        // Reads the same "phone" key that changePhone writes after a successful change.
        findViewById<TextView>(R.id.tv_current_phone).text = SharedPreferenceUtils.getString("phone", this)
        findViewById<TextView>(R.id.tv_verify).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun widgetClick(view: View) {
        // Trimmed before the checks, so spaces around the number don't count; only the length is
        // tested, not whether the characters are digits.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        when (view.id) {
            R.id.tv_verify -> {
                if (phone.length != 11) {
                    ToastUtil.showToast(this, "请输入手机号")
                    return
                }
                // Ignores taps while a countdown is running, so no second code is requested.
                if (counter != null) return
                getSmsCode(phone)
            }
            R.id.tv_confirm -> {
                val code = findViewById<EditText>(R.id.et_verify_num).text.toString().trim()
                if (phone.length != 11) {
                    ToastUtil.showToast(this, "请输入手机号")
                    return
                }
                if (code.length != 4) {
                    ToastUtil.showToast(this, "请输入验证码")
                    return
                }
                changePhone(phone, code)
            }
        }
    }

    fun getSmsCode(phone: String) {
        Network.getPeipeiNonAuthApi().getSmsCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<SmsCode>?, t2: Throwable? ->
                    if (t1 != null) {
                        if (t1.error) ToastUtil.showToast(this, t1.message)
                        else ToastUtil.showToast(this, "验证码已发送")
                    }
                    // HttpExceptionMessageBodyUtil shows the server's "message" from an HTTP error
                    // body when there is one.
                    t2?.let { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
        val verify = findViewById<TextView>(R.id.tv_verify)
        // Starts as soon as the request is sent, whatever its outcome. The label shows whole
        // seconds left, e.g. 42500 ms left shows "42S".
        counter = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                verify.text = "${millisUntilFinished / 1000}S"
            }

            override fun onFinish() {
                verify.text = "获取验证码"
                // Clearing counter lets the next tap request a new code.
                counter = null
            }
        }.start()
    }

    fun changePhone(phone: String, code: String) {
        Network.getPeipeiAuthApi().changePhone(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<Any>?, t2: Throwable? ->
                    if (t1 != null) {
                        if (t1.error) {
                            ToastUtil.showToast(this, t1.message)
                        } else {
                            // Stored only on success, so the number shown by initView next time is
                            // the one the server accepted.
                            SharedPreferenceUtils.putString("phone", phone, this)
                            ToastUtil.showToast(this, "修改成功")
                            finish()
                        }
                    }
                    t2?.let { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
    }

    override fun initData() {
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "手机号"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun releaseResource() {
        // Stops the ticks from writing to the label after the screen is gone; counter itself is
        // left set.
        counter?.cancel()
    }
}
