/*
 * Drives a phone-and-password login screen. initView hides the verify row, inflates the password
 * and agreement stubs, then wires the listeners and a reactive check that dims or brightens the
 * iv_check button. Tapping iv_check while it is bright sends the phone code and password through
 * LoginViewModel, stores the returned access token, fetches the profile, saves it with the phone
 * text and opens MainActivity. The button's alpha doubles as the enabled flag shared by the
 * validation stream and the click handler. Other taps open password recovery or the agreement and
 * policy texts, clear the phone field, or close the activity.
 */
package privilin.com.peipei.ui.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.aliyun.common.utils.ToastUtil
import com.jakewharton.rxbinding3.widget.textChanges
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.MainActivity
import privilin.com.peipei.PeiPeiApplication
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView
import privilin.com.peipei.ui.Password.FindPasswordActivity
import privilin.com.peipei.ui.rules.TextActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

class LoginActivity : BaseActivity() {

    /**
     * Set only in umAuthListener.onComplete, as is thirdPlatform; reading either before a
     * completed third-party auth throws UninitializedPropertyAccessException.
     */
    lateinit var mUid: String
    lateinit var umAuthListener: UMAuthListener
    lateinit var thirdPlatform: String
    /**
     * Assigned in initData; the iv_check click handler calls it, so initData must have run before
     * the first tap.
     */
    lateinit var mLoginViewModel: LoginViewModel

    override fun releaseResource() {

    }

    override fun widgetClick(view: View) {

    }

    override fun initLayout(): Int {
        return R.layout.activity_signup
    }

    override fun initToolBar() {

    }

    override fun initData() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun initView() {

        // Views inside a ViewStub exist only after inflate(), so both stubs are inflated before
        // initListener and the streams below look views up; a stub can be inflated only once, so
        // this must run once per activity.
        findViewById<LinearLayout>(R.id.ll_verify).visibility = View.GONE
        findViewById<ViewStub>(R.id.vsb_password).inflate()

        findViewById<ViewStub>(R.id.vsb_agreement).inflate()

        // Relabels this link; its click handler below opens FindPasswordActivity rather than
        // signing in with a password.
        findViewById<TextView>(R.id.tv_signin_with_password).text = "找回密码"

        initListener()

        // Login is enabled only with an 11-digit phone number and a password of at least 8 characters
        val phoneTextObserver = findViewById<SplitEdittextView>(R.id.et_phone).textChanges()
        // combineLatest waits for a value from each field, and textChanges emits the current text
        // on subscription, so the check runs at once and an empty form starts dimmed. The length
        // test uses phoneCode, while t1 only gates the empty case. For example, an 11-character
        // phoneCode with a 7-character password gives false and alpha 0.5, and typing an eighth
        // character flips the result to true and alpha 1.0.
        Observables.combineLatest(phoneTextObserver, findViewById<EditText>(R.id.et_password).textChanges()) { t1, t2 ->
            val code = if (TextUtils.isEmpty(t1)) null else findViewById<SplitEdittextView>(R.id.et_phone).phoneCode
            !TextUtils.isEmpty(t1) && code != null && code.length == 11 &&
                    !TextUtils.isEmpty(t2) && findViewById<EditText>(R.id.et_password).length() > 7
        }.subscribe {
            // 1.0f is exactly the value the iv_check click handler compares against, so these
            // constants must stay in step with it.
            if (it) {
                findViewById<ImageView>(R.id.iv_check)?.let {
                    it.alpha = 1.0f
                }
            } else {
                findViewById<ImageView>(R.id.iv_check)?.let {
                    it.alpha = 0.5f
                }
            }
        }

        findViewById<TextView>(R.id.tv_signin_with_password).setOnClickListener {

            val phoneCode = findViewById<SplitEdittextView>(R.id.et_phone).phoneCode
            // TextUtils.isEmpty already treats null as empty; the explicit null check lets Kotlin
            // smart-cast phoneCode so that .length compiles.
            if (TextUtils.isEmpty(phoneCode) || phoneCode == null || phoneCode.length != 11) {
                ToastUtil.showToast(this@LoginActivity, "请输入手机号")
                return@setOnClickListener
            }
            val intent = Intent(this@LoginActivity, FindPasswordActivity::class.java)
            // Passes the phoneCode validated just above under the "PHONE" key.
            intent.putExtra("PHONE", findViewById<SplitEdittextView>(R.id.et_phone).phoneCode)
            startActivity(intent)
        }

    }

    fun initListener() {

        umAuthListener = object : UMAuthListener {
            // Maps WEIXIN, QQ and SINA to platform keys; any other platform leaves thirdPlatform
            // unset.
            override fun onComplete(platform: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
                when (platform) {
                    SHARE_MEDIA.WEIXIN -> {
                        thirdPlatform = "weixin"
                    }
                    SHARE_MEDIA.QQ -> {
                        thirdPlatform = "qq"
                    }
                    SHARE_MEDIA.SINA -> {
                        thirdPlatform = "weibo"
                    }
                    else -> {}
                }
                // Both data and its "uid" entry must be non-null; otherwise !! throws
                // NullPointerException inside the callback.
                mUid = data!!.get("uid")!!

            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {

            }

            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {

            }

            override fun onStart(p0: SHARE_MEDIA?) {

            }

        }

        findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            // The enabled state is read back from alpha rather than revalidated, so it reflects
            // the last combineLatest result.
            var enabled = findViewById<ImageView>(R.id.iv_check).alpha == 1.0f
            if (enabled == true && !TextUtils.isEmpty(findViewById<SplitEdittextView>(R.id.et_phone).phoneCode.toString()) && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_password).text.toString())) {
                val map = HashMap<String, String>()
                map.put("phone", findViewById<SplitEdittextView>(R.id.et_phone).phoneCode.toString())
                map.put("password", findViewById<EditText>(R.id.et_password).text.toString())
                // The subscriber receives a result and an error; for a Single exactly one of them
                // is non-null.
                mLoginViewModel.login(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindLifeCycle(this)
                        .subscribe { t1, t2 ->
                            if (t1 != null) {
                                // The token is stored before getMyProfile is called on the
                                // authenticated API, and the profile request is made only after a
                                // successful login.
                                SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", t1.data.access_token, PeiPeiApplication.mContext)
                                Network.getPeipeiAuthApi().getMyProfile()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .bindLifeCycle(this@LoginActivity)
                                        .subscribe { profile, error ->
                                            if (profile != null) {
                                                // Stores the field's raw text under "phone", not the
                                                // phoneCode sent to login. MainActivity opens and
                                                // this activity finishes only after the profile
                                                // arrives, so a failed profile request leaves the
                                                // user here with a toast.
                                                SharedPreferenceUtils.putString("phone", findViewById<SplitEdittextView>(R.id.et_phone).text.toString(), this@LoginActivity)
                                                SharedPreferenceUtils.putUser("PREF_USER", profile.data, this@LoginActivity)
                                                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                                                finish()
                                            }
                                            if (error != null) {
                                                ToastUtil.showToast(this@LoginActivity, HttpExceptionMessageBodyUtil.getErrorMessage(error))
                                            }
                                        }
                            }

                            // Login failures show a toast built from the error and leave the form
                            // as it is.
                            if (t2 != null) {
                                ToastUtil.showToast(this@LoginActivity, HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                            }
                        }
            }

        }
        // Clearing the text fires the TextWatcher below, which hides ib_clear again.
        findViewById<ImageButton>(R.id.ib_clear).setOnClickListener { findViewById<SplitEdittextView>(R.id.et_phone).setText("") }
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }

        // These empty listeners are replaced by the ones set further down, since a view keeps only
        // one click listener.
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {}
        findViewById<TextView>(R.id.tv_policy).setOnClickListener {}

        // Shows the clear button while the phone field has text; INVISIBLE keeps its layout space
        // when hidden.
        findViewById<SplitEdittextView>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageButton>(R.id.ib_clear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.ib_clear).visibility = View.INVISIBLE
                }
            }

        })

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            var intent = Intent(this@LoginActivity, TextActivity::class.java)
            // TextActivity gets the same string as both its type and its title.
            intent.putExtra("TYPE_VALUE", "用户协议")
            intent.putExtra("TEXT_TITLE", "用户协议")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_policy).setOnClickListener {
            var intent = Intent(this@LoginActivity, TextActivity::class.java)
            intent.putExtra("TYPE_VALUE", "隐私权政策")
            intent.putExtra("TEXT_TITLE", "隐私权政策")
            startActivity(intent)
        }
        // Applies the same show/hide rule to the password field's clear button.
        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageButton>(R.id.ib_password_clear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.ib_password_clear).visibility = View.INVISIBLE
                }
            }

        })
    }

}
