/*
 * Lets the user view and submit identity-verification details: a kind, a name and a number. On
 * load it fetches the saved verification and the remaining-attempts count and fills the text
 * views. Name and number are edited in EditcontentActivity and come back through onActivityResult,
 * while the kind comes from an options picker built in initView. Submitting validates the fields,
 * posts them, and closes the screen on a non-error response; network calls run on the IO scheduler
 * and deliver results on the main thread.
 */
package privilin.com.peipei.ui.identification

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.aliyun.common.utils.ToastUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_identification.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.verification.VerificationInfo
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.matching.EditcontentActivity

class IdentificationActivity : BaseActivity() {
    /**
     * Built at the end of initView and read by the kind row's click handler, so no click can reach
     * it before initView has run.
     */
    lateinit var pvCustomOptions: OptionsPickerView<String>
    /**
     * Fixed labels offered by the picker; the chosen string is shown in tv_kind and later sent as
     * the kind in postVerification.
     */
    var typeList = listOf("手机号","身份证号")
    override fun initData() {
        // Prefills the form from the server as soon as the screen's data is initialised.
        getVerification()
    }

    override fun releaseResource() {

    }

    override fun widgetClick(view: View) {
    }

    override fun initLayout(): Int {
        return R.layout.activity_identification
    }

    override fun initView() {
        fl_kind.setOnClickListener {
            // setPicker is given the same list on every open, so the picker always shows these two
            // entries.
            pvCustomOptions.setPicker(typeList)
            pvCustomOptions.show()
        }
        fl_name.setOnClickListener {
            val intent = Intent(this, EditcontentActivity::class.java)
            intent.putExtra("title", "姓名")
            // Both rows use request code 100; onActivityResult tells the results apart only by the
            // returned "title" extra.
            startActivityForResult(intent, 100)
        }
        fl_num.setOnClickListener {
            val intent = Intent(this, EditcontentActivity::class.java)
            intent.putExtra("title", "号码")
            startActivityForResult(intent, 100)
        }
        tv_change_profile.setOnClickListener {
            // Name is checked before number; either being empty shows a toast and returns without
            // sending any request.
            if (TextUtils.isEmpty(tv_name.text.toString())) {
                ToastUtil.showToast(this, "姓名不能为空")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(tv_num.text.toString())) {
                ToastUtil.showToast(this, "号码不能为空")
                return@setOnClickListener
            }
            postVerification()
        }
        val pvCustomOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // options1 indexes typeList, the same list handed to setPicker each time
                // the picker opens.
                tv_kind.text = typeList[options1]

            }
        }).setLayoutRes(R.layout.pickerview_custom_options, object : CustomListener {
            override fun customLayout(view: View?) {
                val tvSubmit = view!!.findViewById<TextView>(R.id.tv_finish)

                // The local picker is not yet in scope here, so this refers to the activity's property
                tvSubmit.setOnClickListener {
                    // returnData passes the current selection to onOptionsSelect, which writes
                    // tv_kind, before the picker is dismissed.
                    pvCustomOptions.returnData()
                    pvCustomOptions.dismiss()
                }
            }
        }).isDialog(false).setOutSideCancelable(true).build<String>()
        // Storing the built picker in the property is what lets the click handlers above, which
        // run later, reach it.
        this@IdentificationActivity.pvCustomOptions = pvCustomOptions
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With a cancelled or empty result, data is null, so title is null and the else branch
        // leaves both fields unchanged.
        val title = data?.getStringExtra("title")
        val content = data?.getStringExtra("content")
        when (title) {
            "姓名" -> {
                tv_name.setText(content)
            }
            "号码" -> {
                tv_num.setText(content)
            }
            else -> {
            }
        }
    }

    override fun initToolBar() {
        tv_title.setText("认证信息")
        fl_back.setOnClickListener { finish() }
    }

    fun postVerification() {
        // Sends whatever the three text views currently show, so tv_kind holds either the picker
        // choice or the value loaded by getVerification.
        val request: Single<PeiPeiResourceApiResponse<Any>> = Network.peipeiAuthApi.postVerification(tv_kind.text.toString(),tv_name.text.toString(),tv_num.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        request.bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> { t1, t2 ->
                t1?.let {
                    // An error flag means the server rejected the submission: its message is shown
                    // and the screen stays open; otherwise a success toast is shown and the
                    // activity finishes.
                    if(it.error){
                        ToastUtil.showToast(this,t1.message)
                    }else{
                        ToastUtil.showToast(this,"修改成功")
                        finish()
                    }
                }
                t2?.let {
                    // Failures are only logged, and the user sees no toast.
                    t2.printStackTrace()
                }
            })
    }
    fun getVerification() {
        val request: Single<PeiPeiResourceApiResponse<VerificationInfo>> = Network.peipeiAuthApi.getVerificationInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        request.bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<VerificationInfo>, Throwable> { t1, t2 ->
                t1?.let {
                    // When no verification exists yet, the three fields keep their layout text,
                    // but the count line below is still set.
                    t1.data.user_verification?.let {
                        tv_name.text = it.name
                        tv_num.text = it.number
                        tv_kind.text = it.type
                    }
                    // For remaining_cnt 3 this reads "还剩 3 次".
                    tv_count.text = "还剩 "+t1.data.remaining_cnt.toString()+" 次"
                }
                t2?.let {
                    t2.printStackTrace()
                }
            })
    }
    fun getVerificationType() {
        val request: Single<PeiPeiResourceApiResponse<List<String>>> = Network.peipeiAuthApi.getVerificationType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        request.bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<List<String>>, Throwable> { _, t2 ->
                t2?.let {
                    t2.printStackTrace()
                }
            })
    }
}
