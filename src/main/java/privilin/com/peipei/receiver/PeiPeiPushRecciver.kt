/*
 * Handles JPush broadcast intents: onReceive checks the intent action and hands each known case to
 * its own private handler. A registration is only logged. For received custom messages and
 * notifications, the handlers read the title, message and extra strings from the extras Bundle and
 * log them. When the user opens a notification, openNotification parses the EXTRA string as JSON
 * with json2map and starts the screen matching its "tag" value in a new task. processCustomMessage
 * prepares a Notification.Builder whose constructor depends on the SDK level.
 */
package privilin.com.peipei.receiver

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import privilin.com.peipei.ui.notification.StarCommentNotification
import privilin.com.peipei.ui.notification.StarVideoNotificationtActivity
import privilin.com.peipei.ui.notification.SystemNotificationActivity
import privilin.com.peipei.ui.star.FollwersAndFocusActivity

class PeiPeiPushRecciver : BroadcastReceiver() {

    /**
     * Tag for the per-action log lines in onReceive; the handlers and the final dump log under a
     * separate tag.
     */
    private val TAG = "JPushReceiver"

    /**
     * Compares the action with each string constant in turn; the first match decides which handler
     * runs, and an unmatched action only produces a log line.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        // Read once so every branch and the final log share one Bundle; each !! on it assumes the
        // broadcast carries extras.
        val extras = intent?.extras
        if ("cn.jpush.android.intent.REGISTRATION" == intent?.action) {
            Log.d(TAG, "JPush用户注册成功")
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent?.action) {
            Log.d(TAG, "接受到推送下来的自定义消息")
            receivingCustomMessage(context, extras!!)
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent?.action) {
            Log.d(TAG, "接受到推送下来的通知")
            receivingNotification(context, extras!!)
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent?.action) {
            Log.d(TAG, "用户点击打开了通知")
            openNotification(context, extras!!)
        } else {
            Log.d(TAG, "Unhandled intent - " + intent?.action!!)
        }
        // Runs after every branch, including the unhandled one, so each broadcast's extras are
        // logged in full.
        Log.e("EEEEEE", "onReceive---" + extras!!.toString())
    }

    /**
     * 接受自定义消息
     */
    private fun receivingCustomMessage(context: Context, bundle: Bundle?) {
        Log.e("EEEEEE", "receivingCustomMessage" + bundle)
        // Returns early without reading anything when no Bundle is given.
        if (bundle == null) {
            return
        }
        val message = bundle.getString("cn.jpush.android.MESSAGE")
        val title = bundle.getString("cn.jpush.android.TITLE")
        val extra = bundle.getString("cn.jpush.android.EXTRA")
    }


    /**
     * Reads the title, alert text and extra JSON from the Bundle and only logs them; nothing is
     * shown or stored.
     */
    private fun receivingNotification(context: Context, bundle: Bundle) {
        Log.e("EEEEEE", "receivingNotification" + bundle)
        val title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        Log.d("EEEEE", " title : $title")
        val message = bundle.getString("cn.jpush.android.ALERT")
        Log.d("EEEEEE", "message : $message")
        val extras = bundle.getString("cn.jpush.android.EXTRA")
        Log.d("EEEEEE", "extras : $extras")
    }

    /**
     * For example, an extra of {"tag":"notification:system"} becomes a map whose tag is
     * notification:system, which opens SystemNotificationActivity.
     */
    private fun openNotification(context: Context, bundle: Bundle) {
        Log.e("EEEEEE", "--openNotification---")
        Log.e("EEEEEE", "openNotification" + bundle)
        val extra = bundle.getString("cn.jpush.android.EXTRA")
        Log.e("EEEEEE", "$extra")// {"tag":"notification:system"}
        val map = json2map(extra)
        // If parsing gave null or the key is absent, get yields null and toString() turns it into
        // the text "null", which matches no branch, so nothing starts.
        val tag = map?.get("tag").toString()
        // Each start adds FLAG_ACTIVITY_NEW_TASK because a receiver's Context is not an Activity;
        // notification:comments and notification:at both open StarCommentNotification, and an
        // unknown tag opens nothing.
        if (tag.equals("notification:system")) {
            //系统消息
            context.startActivity(Intent(context, SystemNotificationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (tag.equals("notification:likes")) {
            //视频点赞
            context.startActivity(Intent(context, StarVideoNotificationtActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (tag.equals("notification:follow")) {
            //用户关注
            context.startActivity(Intent(context, FollwersAndFocusActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (tag.equals("notification:comments")) {
            //评论
            context.startActivity(Intent(context, StarCommentNotification::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (tag.equals("notification:at")) {
            //回复评论
            context.startActivity(Intent(context, StarCommentNotification::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }


    }

    /**
     * Parses a JSON object into a String-keyed map with Gson, using a TypeToken to carry the
     * generic type; numbers come back as Double, and a JsonSyntaxException leaves the result null.
     */
    fun json2map(str_json: String?): Map<String, Any>? {
        var res: Map<String, Any>? = null
        try {
            val gson = Gson()
            res =
                    gson.fromJson(str_json, object : TypeToken<Map<String, Any>>() {}.type)
        } catch (e: JsonSyntaxException) {
            // invalid JSON yields null
        }
        return res
    }

    /**
     * Gets the NotificationManager and builds a Notification.Builder but posts nothing; of the
     * parameters, only title and extra reach the log line.
     */
    private fun processCustomMessage(
            context: Context,
            title: String?,
            message: String?,
            extra: String?
    ) {
        val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: Notification.Builder
        // The channel-id constructor exists only from API 26, so newer devices bind the builder to
        // channel "bookings" and older ones use the plain constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder1 = Notification.Builder(context, "message")
            builder = Notification.Builder(context, "bookings")
        } else {
            builder = Notification.Builder(context)
            val builder1 = Notification.Builder(context)
        }
        // setVisibility exists from API 21; VISIBILITY_PUBLIC lets the notification's full content
        // show on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        }
        Log.e("EEEEEE", "-processCustomMessage-" + title + "----" + extra)

    }


}
