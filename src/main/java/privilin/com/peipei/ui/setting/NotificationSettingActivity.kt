/*
 * Sends the user to the system's app details screen from two controls, and opens
 * NotificationActivity for the finer switches. jump picks the intent by API level: level 9 and up
 * uses the application details settings action with a package URI, and lower levels name the
 * InstalledAppDetails class directly and pass the package as an extra.
 */
package privilin.com.peipei.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import kotlinx.android.synthetic.main.activity_notification_setting.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity

class NotificationSettingActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_notification_setting

    override fun widgetClick(view: View) {

    }

    override fun initView() {
        //前往设置
        tv_state.setOnClickListener {
            jump()
        }

        //跳转设置
        sw_detail.setOnClickListener {
            // A click handler, not a checked-change one, so the switch's own state is never read
            // here.
            jump()
        }

        //前往更详细的设置
        fl_go_setting.setOnClickListener {
            startActivity(Intent(this@NotificationSettingActivity, NotificationActivity::class.java))
        }
    }

    fun jump() {
        val intent = Intent()

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (Build.VERSION.SDK_INT >= 9) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

            //跳转到该应用
            intent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.InstalledAppDetails"
            )

            intent.putExtra(
                    "com.android.settings.ApplicationPkgName",
                    packageName
            )
        }

        startActivity(intent)
    }

    override fun initData() {

    }

    override fun initToolBar() {
        tv_title.text = "消息通知"
        this.fl_back.setOnClickListener { finish() }
    }

    override fun releaseResource() {

    }
}
