/*
 * The main settings menu. initView registers the activity itself as the click listener for nine
 * frames, and widgetClick maps each frame's id to an action: open a screen, finish, open the
 * support chat, or ask before clearing the cache. A frame left out of initView never reaches
 * widgetClick, and an id missing from the when is ignored.
 */
package privilin.com.peipei.ui.setting

import android.content.Intent
import android.view.View

import kotlinx.android.synthetic.main.activity_setting.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.about.AboutActivity
import privilin.com.peipei.ui.account.AccountSafeActivity
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.privacy.PrivacyActivity
import privilin.com.peipei.ui.qrCode.MyQRCodeActivity
import privilin.com.peipei.utils.CustomView.NormalTextDialog
import privilin.com.peipei.utils.DataCleanManager

/**
 * @Description: 设置页
 */
class SettingActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_setting

    override fun widgetClick(view: View) {
        when (view.id) {
            R.id.fl_back -> {
                finish()
            }

            R.id.fl_qrcode -> {
                startActivity(Intent(this@SettingActivity, MyQRCodeActivity::class.java))
            }

            R.id.fl_account -> {
                startActivity(Intent(this@SettingActivity, AccountSafeActivity::class.java))
            }

            R.id.fl_message -> {
                startActivity(Intent(this@SettingActivity, NotificationSettingActivity::class.java))
            }

            R.id.fl_normal -> {
                startActivity(Intent(this@SettingActivity, NormalSettingActivity::class.java))
            }

            R.id.fl_privacy -> {
                startActivity(Intent(this@SettingActivity, PrivacyActivity::class.java))
            }

            R.id.fl_cache -> {
                var dialog = NormalTextDialog.newInstance(
                        content = "清除缓存提醒\", \"是否确认清除缓存?",
                        type = "CLEAR_CACHE"
                )

                // The dialog is added under the tag "missile". Nothing here checks for an existing
                // one, so each tap adds another dialog under the same tag.
                dialog.show(supportFragmentManager, "missile")

                // The listener is attached after show. Both callbacks dismiss the dialog, and only
                // confirm passes this activity to DataCleanManager.clearAllCache.
                dialog.listener = (
                        object : NormalTextDialog.OnClickListener {
                            override fun onCancelClick() {
                                dialog.dismiss()
                            }

                            override fun onConfrimClick() {
                                DataCleanManager.clearAllCache(this@SettingActivity)
                                dialog.dismiss()
                            }
                        }
                )
            }

            R.id.fl_about -> {
                startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
            }

            R.id.fl_contact -> {
                //人工客服
                var intent = Intent(this@SettingActivity, ChatTestLayoutActivity::class.java)
                // The extra is put as a String, so the chat screen has to read it with a string
                // getter, not an int one.
                intent.putExtra("userId", "47")

                startActivity(intent)
            }
        }
    }

    override fun initView() {
        this.fl_qrcode.setOnClickListener(this)
        this.fl_account.setOnClickListener(this)
        this.fl_message.setOnClickListener(this)
        this.fl_normal.setOnClickListener(this)
        this.fl_privacy.setOnClickListener(this)
        this.fl_cache.setOnClickListener(this)
        this.fl_about.setOnClickListener(this)
        // Here the back frame goes through widgetClick, unlike the other setting screens that wire
        // it in initToolBar. This initToolBar only sets the title.
        this.fl_back.setOnClickListener(this)
        this.fl_contact.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun initToolBar() {
        tv_title.text = "设置"
    }

    override fun releaseResource() {

    }
}
