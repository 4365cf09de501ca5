/*
 * Screen that only gives BaseActivity its layout; every other overridden hook is empty, so it
 * loads no data and handles no clicks.
 */
package privilin.com.peipei.ui.popularity

import android.view.View

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class PopularityListAcitivity : BaseActivity() {
    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    override fun initLayout(): Int = R.layout.activity_popularity_list_acitivity

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initToolBar() {
    }
}
