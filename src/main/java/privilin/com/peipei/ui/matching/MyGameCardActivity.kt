/*
 * Hosts MyMatchFragment as the game-card list screen and, when opened from chat, returns the card
 * the user picks. The fragment posts ChooseGameCardEvent on the shared RxBus. This activity
 * listens for that event, serializes the card to JSON under the "gamecard" extra, sets result code
 * 1001 and finishes.
 */
package privilin.com.peipei.ui.matching

import android.content.Intent
import android.view.View
import android.widget.ImageView

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.model.event.ChooseGameCardEvent

class MyGameCardActivity:BaseActivity(){

    var choose = false

    override fun widgetClick(view: View) {

    }

    override fun initView() {
        // Selection mode is on only for the exact value "CHAT". A missing or different extra
        // leaves choose false, and then the fragment never posts the event.
        val from: String? = intent.getStringExtra("FROM")
        if (from!=null&&from.equals("CHAT")){
            choose=true
        }

        // Any ChooseGameCardEvent posted on the default bus while this subscription lives closes
        // this screen, whatever posted it.
        RxBus.getDefault().toObservable(ChooseGameCardEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    var intent=Intent()
                    intent.putExtra("gamecard",Gson().toJson(it.data))
                    setResult(1001,intent)
                    finish()
                }


        findViewById<ImageView>(R.id.iv_back).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, MyMatchFragment.newInstance(choose))
                .commit()
    }
    override fun initLayout(): Int {
        return R.layout.activity_other_user_profile
    }

    override fun releaseResource() {
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unsubscribe()
    }
    override fun initToolBar() {
    }

    override fun initData() {
    }
}
