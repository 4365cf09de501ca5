/*
 * Supplies only the activity_logout layout; the toolbar, view, click, data and release hooks are
 * all empty, so the screen just shows that layout.
 */
package privilin.com.peipei.ui.account

import android.view.View

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class LogoutActivity : BaseActivity() {

    override fun widgetClick(view: View) {

    }

    override fun initToolBar() {

    }

    override fun initView() {

    }

    override fun initLayout(): Int = R.layout.activity_logout


    override fun releaseResource() {

    }

    override fun initData() {

    }
}
