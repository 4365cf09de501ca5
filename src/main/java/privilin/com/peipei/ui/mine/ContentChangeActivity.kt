/*
 * Lets the user edit one profile text field and send it to the server. initView fills the input
 * from the CONTENT extra and reads the edit kind from PROFILE_CHANGE_TYPE. The confirm button maps
 * that kind to the server key "signature" or "nickname" and passes the typed text to
 * changeProfile. changeProfile stores the pair in profileMap and sends the whole map through the
 * auth API. initData must create profileMap before any confirm click.
 */
package privilin.com.peipei.ui.mine

import android.text.TextUtils
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_content_change.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.network.Network

class ContentChangeActivity : BaseActivity() {

    var type = ""
    /**
     * Request body for changeProfile. The type is read once, so every call from one screen writes
     * the same key and replaces the earlier value.
     */
    lateinit var profileMap: MutableMap<String,String>

    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {
    }

    override fun initData() {
        profileMap = HashMap()
    }

    override fun initView() {
        if(!TextUtils.isEmpty(intent.getStringExtra("CONTENT"))){
            et_input.setText(intent.getStringExtra("CONTENT"))
        }

        type = intent.getStringExtra("PROFILE_CHANGE_TYPE")

        if(TextUtils.equals(type,"PROFILE_AUTOGRAPH")){

        }




        fl_confirm.setOnClickListener{
            // Any other type value makes the confirm click do nothing.
            when(type){
                "PROFILE_AUTOGRAPH" -> changeProfile("signature",et_input.text.toString())

                "PROFILE_NICK_NAME" -> changeProfile("nickname",et_input.text.toString())
            }
        }
    }

    fun changeProfile(key : String, value: String){
        // Empty text only shows a toast, so no request is made and the screen stays open.
        if(TextUtils.isEmpty(value)) {
            com.aliyun.common.utils.ToastUtil.showToast(
                this,
                "内容不能为空"
            )
            return
        }
        profileMap[key] = value

        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the toast and finish run on the UI thread.
        Network.getPeipeiAuthApi().changeProfile(profileMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(
                BiConsumer<PeiPeiResourceApiResponse<Any>?, Throwable?> { response , throwable->
                    if(response != null){
                        // Only a response whose error flag is false shows the success toast and
                        // closes the screen. An error response leaves it open with no message.
                        if(!response.error){
                            com.aliyun.common.utils.ToastUtil.showToast(
                                this,
                                "修改成功"
                            )
                            finish()
                        }
                    }
                    // A failed request is only printed and leaves the user on the screen.
                    if(throwable != null){
                        throwable.printStackTrace()
                    }


                }
            )
    }

    override fun initToolBar() {
        // The TITLE extra is the toolbar caption, so one screen serves both edit kinds.
        val title = intent.getStringExtra("TITLE")

        tv_title.text = title

        fl_back.setOnClickListener({
            finish()
        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_content_change
    }
}
