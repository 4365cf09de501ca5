/*
 * Screen where the user types a game name and submits it for the platform id passed in by the
 * launching intent. initData stores the "platId" extra, and initView wires the apply button to
 * postNewGame. postNewGame reads the text field at click time and sends both values through the
 * auth API. The request runs on an io thread, its result is handled on the main thread, and
 * bindLifeCycle ties it to the activity's lifecycle.
 */
package privilin.com.peipei.ui.game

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
import privilin.com.peipei.network.Network

class AddNewGameActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_add_new_game
    }

    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_apply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postNewGame()
            }

        })
    }

    override fun initData() {
        platId = intent.getStringExtra("platId")
    }

    /**
     * Holds an empty string until initData runs; postNewGame sends whatever value it holds at that
     * moment.
     */
    var platId: String =""

    override fun initToolBar() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).setText("新增游戏名称")
    }

    fun postNewGame(){
        // The game name is read from the field when the button is clicked, so empty text is sent
        // as it is.
        Network.getPeipeiAuthApi()
            .applyGame(platId,findViewById<EditText>(R.id.et_game).text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> {
                override fun accept(t1: PeiPeiResourceApiResponse<Any>?, t2: Throwable?) {
                    // Only a non-null response shows the toast and closes the screen; on an error
                    // the activity stays open and only the stack trace is printed.
                    if (t1 != null) {
                       ToastUtil.showToast(this@AddNewGameActivity,"提交成功")
                        finish()
                    }
                    t2?.printStackTrace()
                }

            })

    }

}
