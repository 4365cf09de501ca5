/*
 * Shows an about screen whose three rows each open TextActivity. The same label string is passed
 * as both the TYPE_VALUE and TEXT_TITLE extras, so the target screen knows which text to load and
 * what to call it. initView sets the activity itself as click listener on the three rows, and
 * widgetClick picks the label by the clicked view's id. The toolbar gets a fixed title and a back
 * button that finishes the screen.
 */
package privilin.com.peipei.ui.about

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.rules.TextActivity

class AboutActivity : BaseActivity() {
    override fun initData() {

    }

    override fun widgetClick(view: View) {
        // One intent is built up front and is only filled and started when the id matches a row;
        // any other id starts nothing.
        var intent = Intent(this, TextActivity::class.java)
        when (view.id) {
            R.id.fl_privacy_about -> {
                intent.putExtra("TYPE_VALUE","隐私权政策")
                intent.putExtra("TEXT_TITLE","隐私权政策")
                startActivity(intent)
            }
            R.id.fl_user_agreement -> {
                intent.putExtra("TYPE_VALUE","用户协议")
                intent.putExtra("TEXT_TITLE","用户协议")
                startActivity(intent)
            }
            R.id.fl_user_rules -> {
                intent.putExtra("TYPE_VALUE","行为规范")
                intent.putExtra("TEXT_TITLE","行为规范")
                startActivity(intent)
            }
        }
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "关于视圈"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.fl_user_agreement).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_user_rules).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_privacy_about).setOnClickListener(this)
    }


    override fun initLayout(): Int =R.layout.activity_about
    override fun releaseResource() {

    }
}
