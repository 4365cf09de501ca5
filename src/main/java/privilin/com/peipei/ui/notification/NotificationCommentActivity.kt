/*
 * Screen that only gives BaseActivity its content layout, activity_notification_comment; every
 * other BaseActivity hook is left empty.
 */
package privilin.com.peipei.ui.notification

import android.view.View

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class NotificationCommentActivity : BaseActivity() {
    override fun initToolBar() {
    }

    override fun initData() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_notification_comment
    }

    override fun initView() {
    }

    override fun widgetClick(v: View) {
    }

    override fun releaseResource() {
    }
}
