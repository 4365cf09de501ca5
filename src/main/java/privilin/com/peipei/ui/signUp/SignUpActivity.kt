/*
 * Runs the sign-up screen, which offers two ways in: a phone number with an SMS code, or QQ,
 * WeChat or Weibo authorization through UMShareAPI. onCreate inflates the third-party stubs, wires
 * the click listeners and subscribes two RxTextView streams on the phone field, one feeding
 * PhoneTextChangedConsumer and one combined with the code field to set iv_check's alpha, both
 * disposed on ON_DESTROY. The public fields are state shared with the listener and consumer
 * classes: is_third_login with uid, name and platformId turns CheckClickListener's submit into a
 * third-party registration, and viewmode issues the requests.
 */
package privilin.com.peipei.ui.signUp

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import com.aliyun.common.utils.ToastUtil
import com.google.gson.Gson
import com.jakewharton.rxbinding3.widget.RxTextView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView
import privilin.com.peipei.ui.chat.JChat.MD5
import privilin.com.peipei.ui.login.LoginActivity
import privilin.com.peipei.ui.rules.TextActivity

class SignUpActivity : AppCompatActivity() {

    /**
     * Both layouts are inflated from vsb_text and vsb_icon in onCreate; PhoneTextChangedConsumer
     * and LoginResponseConsumer switch them between VISIBLE and INVISIBLE.
     */
    lateinit var thirdLoginTextLayout: View
    lateinit var thirdLoginIconLayout: View
    /**
     * Set by login and by error-flagged profile replies, cleared only when ProfileResponseConsumer
     * succeeds; while true, emptying the phone field keeps the third-party options hidden and
     * CheckClickListener adds uid, platformId and name to the registration.
     */
    var is_third_login: Boolean = false
    /**
     * Assigned only when PhoneTextChangedConsumer first inflates vsb_agreement; reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var aggreementLayout: View
    lateinit var viewmode: SignupViewmodel
    /**
     * Built in onCreate with isNeedAuthOnGetUserInfo(true) and applied to UMShareAPI again before
     * each getPlatformInfo call.
     */
    lateinit var config: UMShareConfig

    /**
     * These stay empty strings until login copies in the platform identity; CheckClickListener
     * reads uid, name and platformId from here.
     */
    var uid = ""
    var name = ""
    private var avatar = ""
    var platformId = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes each result on to UMShareAPI, which handles the return from the authorization
        // opened by getPlatformInfo.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // ll_verify and ll_statement1 are made visible at start; PhoneTextChangedConsumer hides
        // ll_statement1 once a number is typed.
        val layout = findViewById<LinearLayout>(R.id.ll_verify)
        layout.visibility = View.VISIBLE
        // A ViewStub can be inflated only once, so the returned roots are kept and later code
        // toggles their visibility instead.
        thirdLoginTextLayout = findViewById<ViewStub>(R.id.vsb_text).inflate()
        thirdLoginIconLayout = findViewById<ViewStub>(R.id.vsb_icon).inflate()
        // The icon listeners read the lateinit config only on tap, by which time it is assigned
        // further down in onCreate.
        thirdLoginClick()
        val otherMethodText = findViewById<TextView>(R.id.tv_other_signup_method_text)
        otherMethodText.setOnClickListener(SignUpNoOpClickListener)
        // Both VerifyClickListener and CheckClickListener call viewmode, so it is set here before
        // any of their taps can arrive.
        viewmode = ViewModelProviders.of(this).get(SignupViewmodel::class.java)
        // These links belong to the initial row ll_statement1; the agreement layout inflated later
        // gets its own links from PhoneTextChangedConsumer.
        val agreement = findViewById<TextView>(R.id.tv_agreement1)
        agreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@SignUpActivity, TextActivity::class.java)
                intent.putExtra("TYPE_VALUE", "用户协议")
                intent.putExtra("TEXT_TITLE", "用户协议")
                startActivity(intent)
            }
        })
        val policy = findViewById<TextView>(R.id.tv_policy1)
        policy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@SignUpActivity, TextActivity::class.java)
                intent.putExtra("TYPE_VALUE", "隐私权政策")
                intent.putExtra("TEXT_TITLE", "隐私权政策")
                startActivity(intent)
            }
        })
        val layout1 = findViewById<LinearLayout>(R.id.ll_statement1)
        layout1.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_signin_with_password).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                startActivity(Intent(this@SignUpActivity, LoginActivity::class.java))
            }
        })
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }

        config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        // Assigned before any icon can be tapped, so getPlatformInfo always receives an
        // initialized listener.
        umAuthListener = object : UMAuthListener {
            override fun onStart(p0: SHARE_MEDIA?) {
                Log.e("EEEEE", "--onStart---")

            }

            // The first argument to login is the platform name the server gets, e.g.
            // SHARE_MEDIA.SINA is sent as weibo; the user id is read from uid for WEIXIN and SINA
            // but from openid for QQ.
            override fun onComplete(platform: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
                Log.e("EEEEE", "--onComplete---")
                if (platform == SHARE_MEDIA.WEIXIN) {
                    Log.e("EEEEE", "------" + data!!["name"])
                    login("weixin", data["uid"]!!, data["iconurl"]!!, data["name"]!!)
                } else if (platform == SHARE_MEDIA.SINA) {
                    Log.e("EEEEE", "------" + Gson().toJson(data))
                    login("weibo", data!!["uid"]!!, data["iconurl"]!!, data["name"]!!)
                } else if (platform == SHARE_MEDIA.QQ) {
                    login("qq", data!!["openid"]!!, data["iconurl"]!!, data["name"]!!)
                    Log.e("EEEEE", "------" + Gson().toJson(data))
                }
            }

            // Only reports the SDK's message; is_third_login and the stored identity are left as
            // they were.
            override fun onError(p0: SHARE_MEDIA?, p1: Int, error: Throwable?) {
                Log.e("EEEEE", "--onError---" + error!!.message)
                ToastUtil.showToast(this@SignUpActivity, error.message)
                error.printStackTrace()
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                Log.e("EEEEE", "--onCancel---")
            }
        }

        // textChanges emits the current text on subscription, so PhoneTextChangedConsumer runs
        // once at once with the empty field and sets the empty-field state.
        val observable: Observable<CharSequence> = RxTextView.textChanges(findViewById<SplitEdittextView>(R.id.et_phone))
        observable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe(PhoneTextChangedConsumer(this))
        findViewById<TextView>(R.id.tv_verify).setOnClickListener(VerifyClickListener(this))
        // The submit button is enabled once a 4-digit code and an 11-digit phone number are entered
        val submitEnabled = Observables.combineLatest(
                RxTextView.textChanges(findViewById<SplitEdittextView>(R.id.et_phone)),
                RxTextView.textChanges(findViewById<EditText>(R.id.et_verify_num))) { t1, t2 ->
                    checkVerifyNum(t2.toString()) && !TextUtils.isEmpty(t1.toString()) && findViewById<SplitEdittextView>(R.id.et_phone).phoneCode!!.length == 11
                }
        // combineLatest emits once both fields have a value and again on each later edit; e.g. an
        // 11-digit phone with code 123 gives false and alpha 0.5, typing a fourth character gives
        // true and alpha 1.0, which CheckClickListener requires.
        submitEnabled.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe(object : Consumer<Boolean> {
            override fun accept(t: Boolean?) {
                if (t!!) {
                    findViewById<ImageView>(R.id.iv_check)?.alpha = 1.0f
                } else {
                    findViewById<ImageView>(R.id.iv_check)?.alpha = 0.5f
                }
            }

        })
        initListener()
    }



    /**
     * Shared by all three icon listeners in thirdLoginClick.
     */
    lateinit var umAuthListener: UMAuthListener
    /**
     * Stores the platform identity first, so CheckClickListener can reuse it if the server does
     * not sign the user in, then asks the server to log in with it; the timestamp is in seconds,
     * e.g. 1234567890123 ms becomes 1234567890, and that same value is sent and hashed.
     */
    fun login(platform: String, uid: String, avatar: String, name: String) {
        val timestamp = System.currentTimeMillis() / 1000
        is_third_login = true
        this.name = name
        this.avatar = avatar
        this.uid = uid
        this.platformId = platform
        Log.e("EEEEEE", "-----" + timestamp + "---" + uid + "---")
        // Request signature: MD5 of the timestamp in seconds plus the shared salt
        Network
                .getPeipeiNonAuthApi()
                .thirdPartLogin(platform, uid, timestamp.toString(), MD5.getStringMD5("" + timestamp + "SIGNATURE_SALT_PLACEHOLDER"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(LoginResponseConsumer(this))
    }

    /**
     * Starts as a SignUpCounterTimer that this class does not start; VerifyClickListener replaces
     * it with a running VerifyCountDownTimer on each code request.
     */
    internal var counter: CountDownTimer = SignUpCounterTimer(1000, 3000)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only the length is tested, not the characters: 12a4 passes, while 123 and 12345 fail.
     */
    fun checkVerifyNum(num: String) = !TextUtils.isEmpty(num) && num.length == 4


    /**
     * Called by PhoneTextChangedConsumer after it inflates the agreement layout, so submitting is
     * wired only from then on.
     */
    fun setChecklistener() {
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(CheckClickListener(this))
    }


    /**
     * The clear button is shown exactly while the phone field has text; tapping it empties the
     * field, which also emits on both RxTextView streams.
     */
    fun initListener() {
        findViewById<SplitEdittextView>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageButton>(R.id.ib_clear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.ib_clear).visibility = View.INVISIBLE
                }
            }

        })
        findViewById<ImageButton>(R.id.ib_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<SplitEdittextView>(R.id.et_phone).setText("")
            }

        })
    }

    /**
     * Each icon reapplies config and asks UMShareAPI for that platform's user info; the reply
     * comes to umAuthListener, which calls login.
     */
    fun thirdLoginClick() {
        findViewById<ImageView>(R.id.iv_signup_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                UMShareAPI.get(this@SignUpActivity).setShareConfig(config)
                UMShareAPI.get(this@SignUpActivity).getPlatformInfo(this@SignUpActivity, SHARE_MEDIA.QQ, umAuthListener)
            }

        })
        findViewById<ImageView>(R.id.iv_signup_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                UMShareAPI.get(this@SignUpActivity).setShareConfig(config)
                UMShareAPI.get(this@SignUpActivity).getPlatformInfo(this@SignUpActivity, SHARE_MEDIA.WEIXIN, umAuthListener)
            }

        })
        findViewById<ImageView>(R.id.iv_signup_weibo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                UMShareAPI.get(this@SignUpActivity).setShareConfig(config)
                UMShareAPI.get(this@SignUpActivity).getPlatformInfo(this@SignUpActivity, SHARE_MEDIA.SINA, umAuthListener)
            }

        })
    }
}
