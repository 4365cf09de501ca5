/*
 * Runs the app from its launcher activity under Robolectric, with PeipeiServer started at the
 * app's own server_url before each test. The first test checks that a fresh app, where nobody has
 * signed in, hands on to SignUpActivity. The second seeds the server as two users, leaves one IM
 * message waiting for the second, launches, follows the splash into MainActivity, then clicks each
 * of the five tabs in turn and waits for each tab's fragment to show the seeded data.
 */
package privilin.com.peipei

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.im.android.api.JMessageClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.network.Network
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.signUp.SignUpActivity

/** Issue 3: the app starts, the splash routes by the stored token, and the five tabs show what the server holds. */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {

    /**
     * Set again before each test from the application Robolectric creates for that test.
     */
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // The URL comes from the app's R.string.server_url resource.
        PeipeiServer.start(context.getString(R.string.server_url))
    }

    /**
     * Resolves the launcher activity through the package manager, builds it by class name and runs
     * it through setup. It then idles the main looper, so work posted during start-up has run
     * before the caller reads nextStartedActivity.
     */
    private fun launch(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return launcher
    }

    @Test
    fun withoutATokenTheSplashOpensSignUp() {
        assertEquals(PeiPeiApplication::class.java, context.javaClass)
        // nextStartedActivity is the first intent the launcher started; !! fails the test if it
        // started none.
        assertEquals(SignUpActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInTheSplashOpensMainAndTheTabsShowTheServersData() {
        // another user's game card and public video
        signIn("卡主")
        // This api object is fetched once and is still used after the second signIn, and the later
        // card is expected among the second user's own cards, so its calls act as whoever is
        // signed in at call time.
        val auth = Network.getPeipeiAuthApi()
        // first throws if no game on the first page has that name, which ends the test there.
        val game = auth.getGamesList("1").blockingGet().data.first { it.name == "王者荣耀" }
        auth.postGameCard("1", "${game.id}", "一区", "acc", "卡主", "game_cards/1.png").blockingGet()
        auth.postVideoWithAt(mapOf("title" to "公开视频", "status" to "0", "vod_id" to "vod-flow", "cover_image_id" to "c",
                "cover_url" to "covers/1.png", "viewer_group" to "3"), arrayListOf()).blockingGet()
        // the user who opens the app: one game card of their own, one message waiting in the IM
        val me = signIn("我自己")
        auth.postGameCard("1", "${game.id}", "二区", "acc2", "我自己", "game_cards/2.png").blockingGet()
        JMessageClient.login("user_flow_friend", "password", null)
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage("user_$me", "", "你好"))
        // Idled so the send completes before the sender logs out.
        shadowOf(Looper.getMainLooper()).idle()
        // Logged out so this sender's IM session is gone before the app is launched.
        JMessageClient.logout()

        // The splash now finds the token the second signIn stored, so it hands on to MainActivity.
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Built from the splash's own intent, so any extras it set reach MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        // the tab buttons are the frames around the tab icons (fragments reuse ids like fl_video inside the pager)
        fun tab(tab: Int): View {
            (main.imagesList[tab].parent as View).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(tab, pager.currentItem)
            // requireView throws if the fragment has no view yet, which fails the test.
            return main.fragments[tab].requireView()
        }

        val home = tab(0)
        waitFor("the home deck") { texts(home).contains(game.name) }
        assertTrue(texts(home).contains("卡主"))

        val video = tab(1)
        // items counts the adapter items of every RecyclerView in the tab, not only the rows laid
        // out.
        waitFor("the video feed") { items(video) >= 1 && texts(video).contains("公开视频") }

        val cards = tab(2)
        waitFor("my game cards") { texts(cards).contains("二区") }

        val chat = tab(3)
        waitFor("the conversations") { texts(chat).contains("user_flow_friend") }
        val rows = chat.findViewById<RecyclerView>(R.id.rv_contact)
        // Only rows currently attached to the RecyclerView are searched; first throws if the
        // friend's row isn't among them.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_name).text == "user_flow_friend" }
        val unread = row.findViewById<TextView>(R.id.tv_unread)
        // The pair compares visibility and the badge text in one assertion.
        assertEquals(View.VISIBLE to "1", unread.visibility to unread.text.toString())

        val mine = tab(4)
        waitFor("my page") { texts(mine).contains("我自己") }
    }
}
