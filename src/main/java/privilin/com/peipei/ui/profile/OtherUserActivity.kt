/*
 * initView reads userId from the intent, then initData loads the profile to fill the avatar, name
 * and remark and to keep name and avatar for sharing. The two switches send block/unblock and
 * mute/unmute through send; on failure it flips the switch back with reverting set, so the
 * listeners skip that change instead of sending another request. The remark dialog posts the alias
 * and, on success, sets the activity result; an empty alias hands back the nickname instead.
 */
package privilin.com.peipei.ui.profile

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.aliyun.common.utils.ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog

/**
 * "More" for another user (extra userId): set a remark name, block, mute, report, or share the
 * user's card with friends. A new remark goes back to the caller as the result extra "name".
 */
class OtherUserActivity : BaseActivity() {

    /**
     * Empty when the extra is missing, and initData then loads nothing.
     */
    private var userId = ""
    /**
     * Filled by initData; a share tapped before the profile arrives passes empty name and avatar.
     */
    private var name = ""
    private var avatar = ""
    /**
     * True only during send's revert, for the span of the isChecked assignment, which runs the
     * switch listener synchronously.
     */
    private var reverting = false

    override fun initLayout(): Int {
        return R.layout.activity_other_user
    }

    override fun initView() {
        userId = intent.getStringExtra("userId") ?: ""
        findViewById<FrameLayout>(R.id.fl_remark).setOnClickListener { showRemarkDialog() }
        findViewById<SwitchCompat>(R.id.sw_blacklist).setOnCheckedChangeListener { button, checked ->
            if (reverting) return@setOnCheckedChangeListener
            val api = Network.getPeipeiAuthApi()
            // The request follows the new state: switching on calls blockUser, switching off calls
            // unBlockUser; done is the matching toast.
            send(button, if (checked) api.blockUser(userId) else api.unBlockUser(userId),
                if (checked) "已加入黑名单" else "已移出黑名单")
        }
        findViewById<SwitchCompat>(R.id.sw_disturb).setOnCheckedChangeListener { button, checked ->
            if (reverting) return@setOnCheckedChangeListener
            val api = Network.getPeipeiAuthApi()
            // Same pattern as the blacklist switch, for mute.
            send(button, if (checked) api.disturbUser(userId) else api.unDisturbUser(userId),
                if (checked) "已开启免打扰" else "已关闭免打扰")
        }
        findViewById<FrameLayout>(R.id.fl_report).setOnClickListener {
            val intent = Intent(this, AbuseTypeActivity::class.java)
            intent.putExtra("ABUSE_FOR_WHAT", "user")
            intent.putExtra("ABUSE_FOR_WHAT_ID", userId)
            startActivity(intent)
        }
        findViewById<FrameLayout>(R.id.fl_share).setOnClickListener {
            HomeBottomSheethomeShareDialog.newInstance(false, "USERS", userId, name, avatar)
                .show(supportFragmentManager, "share")
        }
    }

    override fun initData() {
        if (TextUtils.isEmpty(userId)) return
        Network.getPeipeiAuthApi().getUserProfile(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, error ->
                val profile = response?.data
                if (profile != null) {
                    name = profile.nickname
                    // A null avatar is kept as "" for sharing, while the image view gets the raw
                    // value.
                    avatar = profile.avatar_url ?: ""
                    findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(profile.avatar_url)
                    findViewById<TextView>(R.id.tv_name).text = profile.nickname
                    findViewById<TextView>(R.id.tv_remark).text = profile.alias ?: ""
                }
                error?.printStackTrace()
            }
    }

    override fun initToolBar() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "更多"
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    private fun showRemarkDialog() {
        val input = EditText(this)
        // Starts from the remark currently shown.
        input.setText(findViewById<TextView>(R.id.tv_remark).text)
        AlertDialog.Builder(this).setTitle("设置备注").setView(input)
            .setPositiveButton("确定") { _, _ ->
                val alias = input.text.toString().trim()
                Network.getPeipeiAuthApi().remarkUser(userId, alias)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this)
                    .subscribe { response, error ->
                        if (response != null && !response.error) {
                            findViewById<TextView>(R.id.tv_remark).text = alias
                            // Each successful remark replaces the result, so the last one is what
                            // the caller gets; an empty alias returns name, which is "" if the
                            // profile never loaded.
                            setResult(RESULT_OK, Intent().putExtra("name", if (TextUtils.isEmpty(alias)) name else alias))
                            ToastUtil.showToast(this, "备注成功")
                        } else {
                            ToastUtil.showToast(this, response?.message ?: "备注失败")
                        }
                        error?.printStackTrace()
                    }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** Sends a switch's request; a failure puts the switch back without sending again. */
    private fun send(button: CompoundButton, request: Single<PeiPeiResourceApiResponse<Any>>, done: String) {
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, error ->
                if (response != null && !response.error) {
                    ToastUtil.showToast(this, done)
                } else {
                    ToastUtil.showToast(this, response?.message ?: "操作失败")
                    // reverting wraps the flip: setting isChecked fires the listener, which
                    // returns at once, so a failed block (switched on) goes back off without
                    // calling unBlockUser.
                    reverting = true
                    button.isChecked = !button.isChecked
                    reverting = false
                }
                // Errors also land in the else branch above, since response is then null.
                error?.printStackTrace()
            }
    }
}
