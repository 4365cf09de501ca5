/*
 * Shows seven notification switches loaded from the server and sends changes back. initData
 * creates the map, fetches the stored values and sets each switch while loading is true. The
 * listeners from initView write the changed key into the map and call updatePermission, which
 * posts the map and shows a toast when the reply is flagged as an error. Because map is lateinit,
 * initData must set it before any switch listener can fire. Both requests subscribe on the io
 * scheduler, deliver on the main thread and pass through bindLifeCycle(this).
 */
package privilin.com.peipei.ui.setting

import android.view.View

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notification.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network

/**
 * @Description: 通知设置
 */
class NotificationActivity : BaseActivity() {
    /**
     * Holds the keys switched since initData, each as "0" or "1". Every update sends the whole
     * map, so toggling three switches sends three requests, the later ones carrying the earlier
     * keys too.
     */
    lateinit var map: MutableMap<String, String>

    /**
     * True while initData shows the stored values, so showing them sends nothing.
     */
    private var loading = false

    override fun initLayout(): Int = R.layout.activity_notification

    override fun widgetClick(view: View) {

    }

    override fun initView() {
        // Every listener below works the same way: it stores "1" when the switch is on and "0"
        // when it is off under its server key, then asks to send. Switch names and keys do not
        // always match, e.g. sw_star writes notify_like and sw_self_message writes notify_forward.
        // Turning sw_at off stores notify_at = "0".
        sw_at.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_at"] = "0"
            } else {
                map["notify_at"] = "1"
            }
            updatePermission()
        }

        sw_comment.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_comment"] = "0"
            } else {
                map["notify_comment"] = "1"
            }
            updatePermission()
        }

        sw_follow.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_follow"] = "0"
            } else {
                map["notify_follow"] = "1"
            }
            updatePermission()
        }

        sw_follwer_post.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_publish_from_following"] = "0"
            } else {
                map["notify_publish_from_following"] = "1"
            }
            updatePermission()
        }

        sw_star.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_like"] = "0"
            } else {
                map["notify_like"] = "1"
            }
            updatePermission()
        }

        sw_stranger_message.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_message_from_strangers"] = "0"
            } else {
                map["notify_message_from_strangers"] = "1"
            }
            updatePermission()
        }

        sw_self_message.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                map["notify_forward"] = "0"
            } else {
                map["notify_forward"] = "1"
            }
            updatePermission()
        }
    }

    /**
     * Returns at once while loading; otherwise it posts the whole map through updateSetting. The
     * BiConsumer gets a result in t1 or an error in t2: a result with its error flag set shows its
     * message as a toast, a result without the flag shows nothing, and an error is only printed.
     */
    fun updatePermission() {
        if (loading) return
        Network
                .getPeipeiAuthApi()
                .updateSetting(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1, t2 ->
                    t1?.let {
                        if (t1.error) {
                            ToastUtil.showToast(this@NotificationActivity, t1.message)
                        }
                    }

                    t2?.let { t2.printStackTrace() }
                })
    }

    override fun initData() {
        // A new map on each initData run drops keys from any earlier run. While loading, the
        // listeners still write the loaded values into it, so the next real update sends those
        // keys as well.
        map = HashMap()

        Network
                .getPeipeiAuthApi()
                .getPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1, t2 ->
                    t1?.let {
                        // A switch is on only when the server value is exactly 1; any other number
                        // turns it off. Setting isChecked here runs the listeners from initView
                        // whenever the state actually changes, but they send nothing while loading.
                        loading = true
                        // with lets the fields of t1.data be read without a prefix; the checks run
                        // in the same order as the listeners in initView.
                        with(t1.data) {
                            if (notify_at == 1) {
                                sw_at.isChecked = true
                            } else {
                                sw_at.isChecked = false
                            }
                            if (notify_comment == 1) {
                                sw_comment.isChecked = true
                            } else {
                                sw_comment.isChecked = false
                            }
                            if (notify_follow == 1) {
                                sw_follow.isChecked = true
                            } else {
                                sw_follow.isChecked = false
                            }
                            if (notify_publish_from_following == 1) {
                                sw_follwer_post.isChecked = true
                            } else {
                                sw_follwer_post.isChecked = false
                            }
                            if (notify_like == 1) {
                                sw_star.isChecked = true
                            } else {
                                sw_star.isChecked = false
                            }
                            if (notify_message_from_strangers == 1) {
                                sw_stranger_message.isChecked = true
                            } else {
                                sw_stranger_message.isChecked = false
                            }
                            if (notify_forward == 1) {
                                sw_self_message.isChecked = true
                            } else {
                                sw_self_message.isChecked = false
                            }
                        }
                        // Cleared only on the success path; on failure loading was never set, so
                        // user toggles still send.
                        loading = false
                    }

                    // On failure the switches keep their layout state and the stack trace is
                    // printed, with no message to the user.
                    t2?.let { t2.printStackTrace() }
                })
    }

    override fun initToolBar() {
        tv_title.text = "通知设置"
        this.fl_back.setOnClickListener { finish() }
    }

    override fun releaseResource() {

    }
}
