/*
 * Routes the user from the splash screen according to stored sign-in state. initView opens the
 * sign-up screen when no access token is saved under PREF_ACCESS_TOKEN_AUTH, opens the main screen
 * otherwise, and then finishes the splash. register installs a default JMLink deep-link handler
 * that opens the video player for each videoid parameter it receives. MyReplayCallback holds an
 * activity and finishes it once a replay succeeds.
 */
package privilin.com.peipei.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View

import cn.jiguang.jmlinksdk.api.JMLinkAPI
import cn.jiguang.jmlinksdk.api.JMLinkCallback
import cn.jiguang.jmlinksdk.api.ReplayCallback

import java.lang.ref.WeakReference

import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.signUp.SignUpActivity
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

class SplashActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_splash

    private fun register(context: Context?) {
        JMLinkAPI.getInstance().registerDefault(object : JMLinkCallback {
            override fun execute(params: Map<String, String>?, data: Uri?) {
                // Null or empty params do nothing, and the Uri argument is never read. Each entry
                // is checked on its own, so every videoid key starts its own player screen.
                if (params?.keys != null && params?.keys!!.size > 0) {
                    for ((key, value) in params.entries) {
                        if (TextUtils.equals("videoid", key)) {
                            Log.e("EEEEE", "==start===")
                            val replayIntent = Intent(
                                this@SplashActivity,
                                NewAliVideoPlaerActivity::class.java
                            )
                            replayIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // The parameter's value reaches the player as a string extra under
                            // VID_ID.
                            replayIntent.putExtra("VID_ID", value)
                            startActivity(replayIntent)
                        } else if (TextUtils.equals("userid", key)) {
                        }
                    }
                }
            }
        })
    }

    override fun initToolBar() {
    }

    override fun initView() {
        val context: Context = this
        // TextUtils.isEmpty treats both a missing token and an empty token as signed out, so both
        // cases lead to sign-up.
        if (TextUtils.isEmpty(SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context))) {
            startActivity(Intent(context, SignUpActivity::class.java))
        } else {
            startActivity(Intent(context, MainActivity::class.java))
        }
        // Finishing after either start removes the splash from the back stack, so Back never
        // returns to it.
        finish()
    }

    override fun initData() {
    }

    override fun widgetClick(v: View) {
    }

    override fun releaseResource() {
    }

    /**
     * Keeps the activity only through a weak reference, so a late SDK callback does not keep a
     * destroyed activity alive. onSuccess finishes the activity only if it has not yet been
     * collected.
     */
    class MyReplayCallback(activity: Activity) : ReplayCallback {
        var context: Context
        var weakReference: WeakReference<Activity>

        override fun onSuccess() {
            Log.e("EEEEEE", "replay success")
            val activity = weakReference.get()
            if (activity != null) {
                Log.e("EEEEEE", "activity finish")
                activity.finish()
            }
        }

        override fun onFailed() {
            Log.e("EEEEEE", "replay failed")
        }

        init {
            // context is stored as the application context, which outlives the activity that was
            // passed in.
            context = activity.applicationContext
            weakReference = WeakReference(activity)
        }
    }
}
