/*
 * Static rules screen: BaseActivity shows activity_popularity_rules, and initToolBar sets the
 * title and makes the back frame close the activity.
 */
package privilin.com.peipei.ui.popularity

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class PopularityRulesActivity : BaseActivity() {
    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    override fun initLayout(): Int =R.layout.activity_popularity_rules

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text="人气规则"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            // finish() returns to the screen that opened this one.
            finish()
        }
    }
}
