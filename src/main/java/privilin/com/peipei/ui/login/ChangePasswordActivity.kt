/*
 * Activity screen that lets a user change their password. initView wires the confirm button to
 * check, in order, that the old, new and confirmation fields are non-empty and that the two new
 * entries match; the first failed check shows a toast and stops. Only when every check passes does
 * changePassWord send the old password and the confirmed new one through Network's auth API. The
 * request runs on the IO scheduler and its result is handled on the main thread: the screen closes
 * on success, and otherwise a toast shows the error message. A separate link opens LoginActivity.
 */
package privilin.com.peipei.ui.login

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.network.Network

class ChangePasswordActivity :BaseActivity(){
    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {

    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "修改密码"
        // Back closes the screen without sending anything.
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_old_pass).text.toString())){
                    ToastUtil.showToast(this@ChangePasswordActivity,"密码不能为空");
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_new_pass).text.toString())){
                    ToastUtil.showToast(this@ChangePasswordActivity,"新密码不能为空");
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_confirm).text.toString())){
                    ToastUtil.showToast(this@ChangePasswordActivity,"新密码不能为空");
                    return@setOnClickListener
                }

                // TextUtils.equals compares the text exactly, so "abc" and "abc " count as
                // different and the request is not sent.
                if (!TextUtils.equals(findViewById<EditText>(R.id.et_new_pass).text.toString(),findViewById<EditText>(R.id.et_confirm).text.toString())){
                    ToastUtil.showToast(this@ChangePasswordActivity,"两次密码不一致");
                    return@setOnClickListener
                }


                changePassWord()
        }

        findViewById<TextView>(R.id.tv_forget).apply {
            setOnClickListener {
                // LoginActivity starts on top of this screen without finishing it, so pressing
                // back returns here.
                startActivity(Intent(this@ChangePasswordActivity,LoginActivity::class.java))

            }
        }

    }

    fun changePassWord(){
        // The confirmation field is sent as the new password, and it equals the new-password field
        // because the click handler checked this before calling here.
        Network.getPeipeiAuthApi().changePassWord(findViewById<EditText>(R.id.et_old_pass).text.toString(),findViewById<EditText>(R.id.et_confirm).text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                ToastUtil.showToast(this,"修改成功")
                finish()
            }, Consumer<Throwable> {
                it.printStackTrace()
                // The error text shown to the user comes from
                // HttpExceptionMessageBodyUtil.getErrorMessage applied to the throwable.
                ToastUtil.showToast(this,HttpExceptionMessageBodyUtil.getErrorMessage(it))
            }, Action {

            }, Consumer<Disposable> {

            })
    }

    override fun initData() {
    }
}
