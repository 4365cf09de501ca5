/*
 * Displays one text document picked by the "TYPE_VALUE" intent extra, with a toolbar title taken
 * from the "TEXT_TITLE" extra. Each document type fetches its content from the non-auth API on the
 * io scheduler, delivers it on the main thread, and binds it to this activity's lifecycle with
 * bindLifeCycle. The content then goes into tv_rule_content. The "用户注销" type also shows a logout
 * button and an account-deletion button. Both buttons end the same way: JMessageClient logout, the
 * stored access token blanked, SignUpActivity started and this activity finished.
 */
package privilin.com.peipei.ui.rules

import android.content.DialogInterface
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.jpush.im.android.api.JMessageClient

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_text.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.signUp.SignUpActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

class TextActivity: BaseActivity() {

    /**
     * Set only in initToolBar; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var title:String

    /**
     * Replaced with a new builder on every click of tv_destory, so it holds only the latest
     * dialog's builder.
     */
    var builder: AlertDialog.Builder?=null

    override fun initLayout(): Int {
        return R.layout.activity_text
    }

    override fun initData() {
        // A null or unmatched type matches no branch, so no request is made and the content view
        // keeps its layout text.
        val type = intent.getStringExtra("TYPE_VALUE")
        when(type){
            "用户协议"->{
                val contentFlow = Network.getPeipeiNonAuthApi().getUserRules().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread())
                contentFlow.bindLifeCycle(this).subscribe({ it ->
                    it.data.content?.let {
                        tv_rule_content.text = it
                        // Needed so a plain TextView can scroll text longer than its height.
                        tv_rule_content.movementMethod = ScrollingMovementMethod.getInstance()
                    }
                }, { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) })
            }
            "隐私权政策"->{
                val contentFlow = Network.getPeipeiNonAuthApi().getPrivacy().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread())
                contentFlow.bindLifeCycle(this).subscribe({ it ->
                    it.data.content?.let {
                        tv_rule_content.text = it
                        tv_rule_content.movementMethod = ScrollingMovementMethod.getInstance()
                    }
                }, { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) })
            }
            "视圈规则"->{
                val contentFlow = Network.getPeipeiNonAuthApi().getVideoRules().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread())
                contentFlow.bindLifeCycle(this).subscribe({ it ->
                    it.data.content?.let {
                        tv_rule_content.text = it
                        tv_rule_content.movementMethod = ScrollingMovementMethod.getInstance()
                    }
                }, { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) })
            }
            "行为规范"->{
                val contentFlow = Network.getPeipeiNonAuthApi().getActionRules().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread())
                contentFlow.bindLifeCycle(this).subscribe({ it ->
                    it.data.content?.let {
                        tv_rule_content.text = it
                        tv_rule_content.movementMethod = ScrollingMovementMethod.getInstance()
                    }
                }, { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) })
            }

            "用户注销"->{
                // Only this branch shows the statement and the two account buttons; the other
                // types keep them at their layout visibility.
                tv_statement.visibility = View.VISIBLE
                val contentFlow = Network.getPeipeiNonAuthApi().getDeleteAccountInfo().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread())
                contentFlow.bindLifeCycle(this).subscribe({ it ->
                    it.data.content?.let {
                        tv_rule_content.text = it
                        tv_rule_content.movementMethod = ScrollingMovementMethod.getInstance()
                    }
                }, { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) })

                tv_logout.visibility = View.VISIBLE
                tv_destory.visibility = View.VISIBLE

                tv_logout.setOnClickListener {
                    JMessageClient.logout()
                    // The token key is overwritten with an empty string rather than removed, so
                    // later reads get "" instead of a missing value.
                    SharedPreferenceUtils.putString(
                            "PREF_ACCESS_TOKEN_AUTH",
                            "",
                            this
                    )

                    val intent = Intent(this, SignUpActivity::class.java)
                    startActivity(intent)
                    // Finishing here keeps the back button from returning to this screen after
                    // logout.
                    this.finish()
                }
               tv_destory.setOnClickListener {
                   // The positive button passes its own dialog to registerOut, which dismisses it
                   // only after deletion succeeds; the negative button just dismisses.
                   builder = AlertDialog.Builder(this)
                       .setMessage("确定注销账户？")
                       .setPositiveButton("确定"){dialog,which->
                           registerOut(dialog)
                       }.setNegativeButton("取消"){it,_->it?.dismiss()}
                   val alertDialog = builder?.create()
                   alertDialog?.show()
               }
            }
        }
    }



    override fun releaseResource() {

    }

    override fun initToolBar() {
        // The `!!` throws NullPointerException when the caller omits "TEXT_TITLE".
        title =intent.getStringExtra("TEXT_TITLE")!!
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
               this.finish()
        }
    }

    /**
     * Deletes the signed-in account through the authenticated API and, on success, runs the same
     * sign-out steps as the logout button.
     */
    fun registerOut(dialog:DialogInterface?){
        val destroyFlow = Network.getPeipeiAuthApi().deleteUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // The two-argument subscriber gets either a response or a throwable; on a throwable only
        // the toast appears, and the confirmation dialog stays open.
        destroyFlow.bindLifeCycle(this).subscribe{response,throwable->
            throwable?.let {
                ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(throwable))
            }
            // A non-null response means the call succeeded, so the dialog is dismissed and the
            // session is cleared before leaving for SignUpActivity.
            response?.let {
                ToastUtil.showToast(this,"注销成功")
                dialog?.dismiss()
                JMessageClient.logout()
                SharedPreferenceUtils.putString(
                        "PREF_ACCESS_TOKEN_AUTH",
                        "",
                        this
                )

                val intent = Intent(this, SignUpActivity::class.java)
                startActivity(intent)
                this.finish()
            }
        }
    }

    override fun initView() {
    }

    override fun widgetClick(view: View) {

    }

}
