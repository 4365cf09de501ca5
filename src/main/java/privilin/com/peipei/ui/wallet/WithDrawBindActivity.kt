/*
 * Shows R.layout.activity_with_draw_bind. Its view, toolbar, data, click and release hooks all
 * have empty bodies, so the screen's content comes from the layout alone.
 */
package privilin.com.peipei.ui.wallet

import android.view.View

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class WithDrawBindActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_with_draw_bind

    }

    override fun initView() {

    }

    override fun initToolBar() {

    }

    override fun initData() {
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

}
