/*
 * A settings screen with nothing to show yet: it inflates its layout, and closing it from the back
 * frame is the only action it takes.
 */
package privilin.com.peipei.ui.setting

import android.view.View

import kotlinx.android.synthetic.main.activity_normal_setting.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

/**
 * @Description: 通用设置页
 */
class NormalSettingActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_normal_setting

    override fun widgetClick(view: View) {

    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun initToolBar() {
        this.fl_back.setOnClickListener { finish() }
    }

    override fun releaseResource() {

    }
}
