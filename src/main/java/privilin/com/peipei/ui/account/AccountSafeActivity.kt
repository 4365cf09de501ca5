/*
 * Account-and-security screen. initView fills in the user id and phone from shared preferences and
 * sets this activity as click listener on the rows. widgetClick then opens the password,
 * identification, phone or TextActivity screens. initData asks the auth API for verification info
 * and shows whether the user is verified.
 */
package privilin.com.peipei.ui.account

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.identification.IdentificationActivity
import privilin.com.peipei.ui.login.ChangePasswordActivity
import privilin.com.peipei.ui.phone.MyPhoneActivity
import privilin.com.peipei.ui.rules.TextActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

class AccountSafeActivity : BaseActivity() {

    var page = 1

    override fun initData() {
        getLatestVerifity()
    }

    override fun widgetClick(view: View) {
        // Only the logout branch uses this TextActivity intent, with the same label as type and
        // title; the other branches build their own intents, and a click on fl_account_id matches
        // no branch.
        var intent = Intent(this, TextActivity::class.java)

        when (view.id) {
            R.id.fl_account_changepassword -> {
                var intent = Intent(this, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
            R.id.fl_account_info -> {
                var intent = Intent(this, IdentificationActivity::class.java)
                startActivity(intent)
            }
            R.id.fl_account_logout -> {
                intent.putExtra("TYPE_VALUE", "用户注销")
                intent.putExtra("TEXT_TITLE", "用户注销")
                startActivity(intent)
            }
            R.id.fl_account_phone -> {
                var intent = Intent(this, MyPhoneActivity::class.java)
                startActivity(intent)
            }


        }

    }


    /**
     * Runs the request on an IO thread and delivers the result on the main thread, because the
     * callback touches views; bindLifeCycle ties the subscription to this activity. The BiConsumer
     * gets either a response or an error. With a response, a non-null data.user_verification shows
     * 已认证, and anything else, including null data, shows 未认证. With an error, only the stack trace
     * is printed and the label keeps its layout text.
     */
    fun getLatestVerifity() {
        Network.getPeipeiAuthApi().getVerificationInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(BiConsumer { response, error: Throwable? ->
                response?.let {


                    if (it.data?.user_verification != null) {
                        findViewById<TextView>(R.id.tv_server_name).text = "已认证"
                    }else{
                        findViewById<TextView>(R.id.tv_server_name).text="未认证"
                    }


                }
                error?.printStackTrace()

            })

    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "账户与安全"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.fl_account_id).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_account_changepassword).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_account_info).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_account_logout).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_account_phone).setOnClickListener(this)

        // Both values come from local preferences: the urid of the user saved under PREF_USER, and
        // the string stored as phone.
        findViewById<TextView>(R.id.tv_id).text = SharedPreferenceUtils.getUser("PREF_USER",this).urid.toString()
        findViewById<TextView>(R.id.tv_phone).text = SharedPreferenceUtils.getString("phone", this)
    }


    override fun initLayout(): Int = R.layout.activity_account_safe
    override fun releaseResource() {
    }
}
