package privilin.com.peipei

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.LocalIm
import com.liulishuo.okdownload.OkDownloadProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import privilin.com.peipei.network.Network
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.chat.JChat.ChattingListAdapter
import java.util.concurrent.atomic.AtomicInteger

/** What the job tests share: the server, signing a user in, waiting for the main looper, reading texts. */
object TestSupport {
    private val phones = AtomicInteger()

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun server(): PeipeiServer = PeipeiServer.start(context.getString(R.string.server_url))

    /** Signs a new user in with an SMS code, keeps the token where the log-in screen keeps it; returns the user id. */
    fun signIn(nickname: String): Int {
        server()
        val phone = "136" + String.format("%04d%04d", (System.nanoTime() / 1000 % 10000), phones.incrementAndGet())
        val open = Network.getPeipeiNonAuthApi()
        val code = open.getSmsCode(phone).blockingGet().data.code
        privilin.com.peipei.utils.SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH",
                open.login(mapOf("phone" to phone, "code" to code)).blockingGet().data.access_token, context)
        Network.getPeipeiAuthApi().changeProfile(mapOf("nickname" to nickname)).blockingGet()
        return Network.getPeipeiAuthApi().getMyProfile().blockingGet().data.user_id
    }

    /** Makes the signed-in user the given one (a new token, kept where the log-in screen keeps it). */
    fun actAs(id: Int) = privilin.com.peipei.utils.SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH",
            server().accounts().token(server().accounts().user(id))["access_token"] as String, context)

    /** The signed-in user and the given one follow each other, as friends do. */
    fun befriend(me: Int, friend: Int) {
        Network.getPeipeiAuthApi().followUsers("$friend").blockingGet()
        actAs(friend); Network.getPeipeiAuthApi().followUsers("$me").blockingGet(); actAs(me)
    }

    /** What a phone gives okdownload and Robolectric doesn't: its provider, which Android creates at start, and free space on the disk. */
    fun roomToDownload() {
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
    }

    /** What the last message of owner's conversation with peer says, as the chat list tells it, or null. */
    fun lastMessage(owner: Int, peer: Int) = LocalIm.conversation("user_$owner", "user_$peer", false)
            ?.latestMessage?.let { ChattingListAdapter.describe(it) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the condition holds (the server answers on other threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    fun <T : Activity> start(cls: Class<T>, intent: android.content.Intent? = null): T {
        val activity = (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()
        idle()
        return activity
    }

    /** Every text shown under the view, in order. */
    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The items of every RecyclerView under the view. */
    fun items(view: View?): Int = when (view) {
        is RecyclerView -> view.adapter?.itemCount ?: 0
        is ViewGroup -> (0 until view.childCount).sumOf { items(view.getChildAt(it)) }
        else -> 0
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The activity the given one started last, and its class name. */
    fun started(activity: Activity): android.content.Intent? = shadowOf(activity).nextStartedActivity
}
