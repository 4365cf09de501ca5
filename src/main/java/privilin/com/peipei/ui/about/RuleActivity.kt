/*
 * Displays a static rules screen from activity_rule, with a fixed toolbar title and a back button
 * that finishes it; every other hook is empty.
 */
package privilin.com.peipei.ui.about

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class RuleActivity : BaseActivity() {
    override fun initData() {

    }

    override fun widgetClick(view: View) {

    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "人气规则"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun initView() {
    }


    override fun initLayout(): Int = R.layout.activity_rule
    override fun releaseResource() {
    }
}
