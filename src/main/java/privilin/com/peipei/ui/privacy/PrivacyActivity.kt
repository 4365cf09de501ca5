/*
 * Privacy settings screen where the comment, forward and at rows each choose an audience level
 * from one shared options picker. initData builds the picker and the request map, then fetches the
 * stored levels and writes the matching labels into the rows. Tapping a row loads the options,
 * shows the picker, and records which TextView and setting key the choice belongs to. Confirming a
 * choice writes the label, stores the 1-based level under that key, and sends the whole map
 * through updatePermission.
 */
package privilin.com.peipei.ui.privacy

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.blacklist.BlackListActivity

class PrivacyActivity : BaseActivity() {
    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    override fun initLayout(): Int = R.layout.activity_privacy

    override fun initView() {
        findViewById<FrameLayout>(R.id.fl_blacklist).setOnClickListener {
            startActivity(Intent(this, BlackListActivity::class.java))
        }

        findViewById<FrameLayout>(R.id.fl_comment).setOnClickListener {
            // The options are reset on every tap, and all three rows use the same datas list.
            pvCustomOptions.setPicker(datas.toList())
            pvCustomOptions.show()
            // clickView and key are set before any choice can be confirmed, so onOptionsSelect
            // always reads the row tapped last.
            clickView=findViewById<TextView>(R.id.tv_comment)
            key="comment_group"
        }

        findViewById<FrameLayout>(R.id.fl_forward).setOnClickListener {
            pvCustomOptions.setPicker(datas.toList())
            pvCustomOptions.show()
            clickView=findViewById<TextView>(R.id.tv_forward)
            key="forward_group"

        }

        findViewById<FrameLayout>(R.id.fl_at).setOnClickListener {
            pvCustomOptions.setPicker(datas.toList())
            pvCustomOptions.show()
            clickView=findViewById<TextView>(R.id.tv_at)
            key="at_group"

        }
    }

    /**
     * Row whose label the next confirmed choice changes; it is reassigned by each row tap.
     */
    lateinit var clickView :View

    lateinit var pvCustomOptions: OptionsPickerView<String>

    /**
     * Labels in level order: index i stands for stored level i + 1.
     */
    private val datas = arrayOf("仅自己","仅好友","所有人")

    private val subdatas = arrayOf("仅自己","仅好友")

    override fun initData() {

        map = HashMap()
        pvCustomOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {

            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {

                (clickView as TextView).text= datas[options1]
                // options1 is the index into datas. For example, picking the third label on the
                // forward row stores map["forward_group"] = "3" and then posts the map.
                map[key] = "${options1+1}"
                updatePermission()

            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, object : CustomListener {
                    override fun customLayout(v: View) {

                        val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                        tvSubmit.setOnClickListener {
                            // returnData passes the current wheel position to onOptionsSelect, so
                            // the label and update happen before the picker closes.
                            pvCustomOptions.returnData()
                            pvCustomOptions.dismiss()
                        }

                    }
                })
                .isDialog(false)
                .setOutSideCancelable(true)
                .build<String>()
        Network.getPeipeiAuthApi()
                .getPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1, t2 ->
                    t1?.let {

                        // Stored levels are 1-based, so each is shifted down to index datas. A
                        // value below 1 leaves that row's layout text unchanged.
                        if (it.data.comment_group >= 1) {
                            findViewById<TextView>(R.id.tv_comment).text=datas[it.data.comment_group-1]
                        }
                        if (it.data.at_group >= 1) {
                            findViewById<TextView>(R.id.tv_at).text=datas[it.data.at_group-1]
                        }
                        if (it.data.forward_group >= 1) {
                            findViewById<TextView>(R.id.tv_forward).text=datas[it.data.forward_group-1]
                        }


                    }
                    // A failed fetch is only logged, and the rows keep their default text.
                    t2?.printStackTrace()
                })
    }

    /**
     * Holds key-to-level strings from every choice in this session, so each update resends all of
     * them. It is created in initData before any choice can be confirmed.
     */
    lateinit var map: MutableMap<String, String>

    /**
     * Stays empty until a row is tapped.
     */
    var key = ""

    /**
     * Sends the whole accumulated map rather than only the changed key. The reply is ignored, and
     * only an error is logged.
     */
    fun updatePermission() {
        Network.getPeipeiAuthApi()
                .updateSetting(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1, t2 ->
                    t2?.printStackTrace()
                })

    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "隐私"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }
    }
}
