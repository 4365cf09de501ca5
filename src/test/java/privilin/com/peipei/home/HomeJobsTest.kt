/*
 * Drives the home deck, card list, card editor, game chooser, filter and match-request screens
 * under Robolectric against the test server, then checks both what the screens show and what the
 * server holds through the authenticated API. Users are switched by rewriting the stored access
 * token, and writing "expired" into it is used to drive the screens' failure paths. Helpers post
 * cards as fresh users, open MainActivity tabs, drag the deck with synthetic touches, scroll list
 * rows into view and answer screens started for a result by starting them directly and feeding
 * their result back. Time moves by idling the main looper. The first group of tests works through
 * the screens, and the second checks the server rules directly.
 */
package privilin.com.peipei.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.model.city.City
import privilin.com.peipei.model.game.Data
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.filter.CityChooseActivity
import privilin.com.peipei.ui.filter.UserFilterActivity
import privilin.com.peipei.ui.game.AddNewGameActivity
import privilin.com.peipei.ui.game.ChooseGameActivity
import privilin.com.peipei.ui.matching.EditcontentActivity
import privilin.com.peipei.ui.matching.MatchingFragment
import privilin.com.peipei.ui.matching.MyGameCardActivity
import privilin.com.peipei.ui.matching.PostMatchActivity
import privilin.com.peipei.ui.notification.MatchNotificationActivity
import privilin.com.peipei.ui.popularity.GetPopularityActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.search.SearchActivity
import privilin.com.peipei.ui.setting.SettingActivity
import privilin.com.peipei.ui.wallet.WalletActivity
import privilin.com.peipei.utils.SharedPreferenceUtils
import java.io.File
import java.time.Duration

/** Issue 7 (home deck, game cards, filter, chooser) and issue 11 job 6 (match requests), from their screens. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * Fetched from Network again at each use rather than kept in a field.
     */
    private val api get() = Network.getPeipeiAuthApi()
    /**
     * Assigning this changes which user the following screens and API calls act as, so tests save
     * it and put it back around each switch.
     */
    private var token: String
        get() = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)
        set(value) = SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", value, context)

    /**
     * Keeps the owner's token with the card so a test can later act as the card's owner.
     */
    private class Owner(val card: Data, val token: String)

    /**
     * Returns the value the tests then pass as the game id of new cards.
     */
    private fun newGame(name: String) = server().feed().addGame(1, name, name)

    /** A new user with the given profile posts a card of the game; whoever was signed in stays signed in. */
    private fun cardBy(nickname: String, game: Int, area: String = "一区", profile: Map<String, String> = emptyMap()): Owner {
        // signIn replaces the stored token, so the current user's token is kept here and restored
        // at the end; when none was stored, the new user stays signed in.
        val before = token
        signIn(nickname)
        // Only called when a profile is given, so the filter tests can set gender, location or
        // birth date before the card exists.
        if (profile.isNotEmpty()) api.changeProfile(profile).blockingGet()
        // The nickname is also posted as the game nickname, which is the text the deck's tv_name
        // shows and the tests compare.
        api.postGameCard("1", "$game", area, "acc", nickname, "game_cards/$nickname.png").blockingGet()
        // Read back while the new user's token is still in place; first throws
        // NoSuchElementException if no card of this game came back.
        val owner = Owner(api.getMyGameCards().blockingGet().data.first { it.game_id == game }, token)
        if (before.isNotEmpty()) token = before
        return owner
    }

    /**
     * Advances the main looper's clock by ms, running every posted or delayed task that falls due
     * in that span.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each check first lets 100 ms of looper time pass, so loads and delayed callbacks can land
     * between checks.
     */
    private fun until(what: String, condition: () -> Boolean) = waitFor(what) { later(100); condition() }

    /**
     * Builds MainActivity and takes it through setup, so its tabs and fragments exist before tab()
     * is called.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun tab(main: MainActivity, tab: Int): View {
        (main.imagesList[tab].parent as View).performClick()
        // Gives the tab switch looper time to run before the fragment's view is read.
        later(100)
        // The tab index must be valid for both imagesList and fragments; requireView throws if the
        // fragment has no view yet.
        return main.fragments[tab].requireView()
    }

    /**
     * Null when the deck shows no card view with tv_name.
     */
    private fun name(deck: View) = deck.findViewById<TextView>(R.id.tv_name)?.text?.toString()

    /** A finger drawn vertically from the view's middle, its touches sent through the window as a finger's arrive. */
    private fun drag(v: View, dy: Float) {
        // One start time serves as every event's downTime, so the ten moves and the up form a
        // single gesture.
        val t = SystemClock.uptimeMillis()
        // Coordinates are taken in window space because the events go to the root view, not to v
        // itself.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val window = v.rootView
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Each move adds a tenth of dy, 30 ms apart; for dy = -400 the finger climbs 40 px per
        // step and ends 400 px above the middle at 330 ms. Negative dy pages forward, positive dy
        // goes back or pulls to refresh.
        for (i in 1..10) window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30L * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y + dy, 0))
        // Lets any animation or load started by the gesture run before the caller checks the
        // result.
        later(400)
    }

    /** The row of the list's first item that matches, scrolled into view. */
    private fun row(rv: RecyclerView, match: (Any?) -> Boolean = { true }): View? {
        // Yields -1, and so null, when the adapter is not a MultiTypeAdapter or no item matches.
        val pos = (rv.adapter as? MultiTypeAdapter)?.items?.indexOfFirst(match) ?: -1
        if (pos < 0) return null
        // Scrolling first makes the row's view holder exist; after 50 ms of layout it can still be
        // null.
        rv.scrollToPosition(pos)
        later(50)
        return rv.findViewHolderForAdapterPosition(pos)?.itemView
    }

    /** Hands the result of the screen the caller opened last, run by the given steps, back to the caller. */
    private fun <T : Activity> answer(caller: Activity, screen: Class<T>, steps: (T) -> Unit) {
        // Takes intents the caller started one at a time, dropping those for other screens; if the
        // queue runs out first, first throws NoSuchElementException.
        val request = generateSequence { started(caller) }.first { it.component?.className == screen.name }
        // Starting the screen from the caller's own request gives it the same extras.
        val opened = start(screen, request)
        steps(opened)
        // The result is only read once the screen is finishing, after steps have set it.
        until("${screen.simpleName} to finish") { opened.isFinishing }
        // Delivers the screen's result code and intent to the caller as the answer to that same
        // request.
        shadowOf(caller).receiveResult(request, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
    }

    private fun chooseGame(caller: Activity, game: String) = answer(caller, ChooseGameActivity::class.java) { chooser ->
        var cell: View? = null
        // Keeps the matching row through also, so the loop ends only once cell is non-null and the
        // !! below holds.
        until("the game $game") { chooser.findViewById<RecyclerView>(R.id.rv_myvideolist)?.let { rv -> row(rv) { (it as Games).name == game } }.also { cell = it } != null }
        cell!!.performClick()
    }

    /** A tap a second after the last one (the screens drop taps that come quicker, by the wall clock). */
    private fun tap(v: View) {
        // Each tap costs over a second of real time, so it is used only on clicks that open a
        // screen.
        Thread.sleep(1001)
        v.performClick()
    }

    /**
     * Opens the field's edit screen, then enters value there and confirms; value reaches the
     * caller through answer's result.
     */
    private fun type(caller: Activity, field: Int, value: String) {
        tap(caller.findViewById(field))
        answer(caller, EditcontentActivity::class.java) {
            it.findViewById<EditText>(R.id.et_content).setText(value)
            it.findViewById<View>(R.id.tv_confirm).performClick()
        }
    }

    // ---- one test a job ----------------------------------------------------------------------

    @Test
    fun theDeckShowsOtherPlayersCardsPageByPageAndRefreshes() {
        // Each of the eleven cards comes from its own new user, so the viewer sees them all and
        // 牌11, posted last, comes first.
        val game = newGame("牌堆游戏")
        (1..11).forEach { cardBy("牌$it", game, "区$it") }
        signIn("看牌的人")
        val deck = tab(main().get(), 0)
        until("the newest card") { name(deck) == "牌11" }
        assertEquals("牌堆游戏", deck.findViewById<TextView>(R.id.tv_game).text.toString())
        assertEquals("区11", deck.findViewById<TextView>(R.id.tv_server).text.toString())
        val slides = deck.findViewById<View>(R.id.sl_macth)
        // Nine upward drags from 牌11 end at 牌2, the tenth card, which ends the first page.
        repeat(9) { drag(slides, -400f) }
        assertEquals("the first page ends at the tenth card", "牌2", name(deck))
        val signedIn = token
        // With the token broken, the next drag's load-more fails.
        token = "expired"
        drag(slides, -600f)
        val fragment = FragmentManager.findFragment<MatchingFragment>(slides)
        // The fragment's page must drop back to 1 and the refresh layout go idle, so the same page
        // can be asked for again.
        until("the failed load-more to give its page back") { fragment.page == 1 && deck.findViewById<SmartRefreshLayout>(R.id.swl_match).state == RefreshState.None }
        token = signedIn
        // Restores the token and retries; later drags must then reach 牌1 from page two.
        drag(slides, -600f)
        until("the next page") { drag(slides, -400f); name(deck) == "牌1" }
        // Ten downward drags from 牌1 lead back to 牌11.
        repeat(10) { drag(slides, 400f) }
        assertEquals("back at the first card", "牌11", name(deck))
        // A card posted after the deck loaded is shown only once a pull-down refresh runs.
        cardBy("牌12", game)
        drag(slides, 600f)
        until("the refreshed deck") { name(deck) == "牌12" }
        // A refresh that fails must end and leave the last deck on screen.
        token = "expired"
        drag(slides, 600f)
        val pull = deck.findViewById<SmartRefreshLayout>(R.id.swl_match)
        until("the failed refresh to end") { pull.state == RefreshState.None }
        assertEquals("牌12", name(deck))
    }

    @Test
    fun theCardsAvatarOpensItsOwnersProfile() {
        val owner = cardBy("头像主人", newGame("头像游戏"))
        signIn("点头像的人")
        val main = main().get()
        val deck = tab(main, 0)
        until("the card") { name(deck) == "头像主人" }
        deck.findViewById<View>(R.id.sdv_avatar).performClick()
        // The avatar click must start the profile screen with the owner's user id, as a string,
        // under USERID.
        val intent = started(main)!!
        assertEquals(OtherUserProfileActivity::class.java.name, intent.component!!.className)
        assertEquals("${owner.card.user_id}", intent.getStringExtra("USERID"))
    }

    @Test
    fun applyingToACardReachesItsOwnerOnce() {
        val owner = cardBy("被申请的人", newGame("申请游戏"))
        val me = signIn("申请的人")
        val deck = tab(main().get(), 0)
        until("the card") { name(deck) == "被申请的人" }
        // iv_star sends the match request for the card shown.
        deck.findViewById<View>(R.id.iv_star).performClick()
        until("the owner's notice") { server().notices().list(owner.card.user_id, "matching").isNotEmpty() }
        val mine = token
        // Only the owner can read the request, so the test acts as the owner; single() also checks
        // that exactly one request reached them.
        token = owner.token
        val request = api.getMatchReminds("like", 1).blockingGet().data.data.single()
        assertEquals(listOf(me, owner.card.id, "pending"), listOf(request.proposer_profile.user_id, request.game_card.id, request.status))
        token = mine
        // A second tap on the same card must be refused with a toast and send nothing.
        deck.findViewById<View>(R.id.iv_star).performClick()
        until("the refusal") { toast() == "已经申请过匹配，请等待对方答复" }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun theFilterKeepsOnlyTheCardsThatMatchIt() {
        val game = newGame("筛选游戏")
        // Three cards of the filtered game differ by gender or location; the fourth, of another
        // game, is posted last and so heads the unfiltered deck.
        cardBy("上海女生", game, profile = mapOf("gender" to "0", "location" to "上海"))
        cardBy("上海男生", game, profile = mapOf("gender" to "1", "location" to "上海"))
        cardBy("北京女生", game, profile = mapOf("gender" to "0", "location" to "北京"))
        cardBy("别的游戏", newGame("别的游戏"), profile = mapOf("gender" to "0", "location" to "上海"))
        signIn("筛选的人")
        val controller = main()
        val main = controller.get()
        val deck = tab(main, 0)
        until("the unfiltered deck") { name(deck) == "别的游戏" }
        deck.findViewById<View>(R.id.fl_menu).performClick()
        deck.findViewById<View>(R.id.fl_filter).performClick()
        // The filter screen is started from the intent that the menu click handed to the main
        // activity.
        val filter = start(UserFilterActivity::class.java, started(main))
        // Saving without a location must be refused, and then without a game.
        filter.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请选择地区", toast())
        filter.findViewById<View>(R.id.fl_location).performClick()
        // The city list has no adapter until its load ends, so the test waits before picking the
        // row.
        answer(filter, CityChooseActivity::class.java) { cities ->
            until("the cities") { cities.findViewById<RecyclerView>(R.id.rv).adapter != null }
            row(cities.findViewById(R.id.rv)) { (it as City).name == "上海" }!!.performClick()
        }
        filter.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请选择游戏", toast())
        filter.findViewById<View>(R.id.rb_gender_female).performClick()
        // The first row of the game range opens the game chooser.
        row(filter.findViewById(R.id.rv_game_range))!!.performClick()
        chooseGame(filter, "筛选游戏")
        filter.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(filter.isFinishing)
        // Pausing and resuming is what makes the deck load again with the saved filter.
        controller.pause().resume()
        until("the filtered deck") { name(deck) == "上海女生" }
        // Only one card matches, so dragging forward must keep it on screen.
        drag(deck.findViewById(R.id.sl_macth), -400f)
        assertEquals("the only card that matches", "上海女生", name(deck))
    }

    @Test
    fun myCardsAreListedDeletedAndRefreshed() {
        signIn("我的名片")
        api.postGameCard("1", "${newGame("我的一")}", "一区", "a1", "甲", "game_cards/a.png").blockingGet()
        api.postGameCard("1", "${newGame("我的二")}", "二区", "a2", "乙", "game_cards/b.png").blockingGet()
        val mine = tab(main().get(), 2)
        val list = mine.findViewById<RecyclerView>(R.id.rv_my_match)
        until("my two cards") { items(list) == 2 }
        // Deletes the first row; the server must then keep one card as well.
        row(list)!!.findViewById<View>(R.id.iv_delete).performClick()
        until("the deletion") { toast() == "删除成功" }
        assertEquals(1, items(list))
        assertEquals(1, api.getMyGameCards().blockingGet().data.size)
        api.postGameCard("1", "${newGame("我的三")}", "三区", "a3", "丙", "game_cards/c.png").blockingGet()
        // the widget calls its listener when its spinner animation ends, which runs only where it is drawn
        val refresh = mine.findViewById<SwipeRefreshLayout>(R.id.swl_match)
        // Reads the private listener by reflection and calls it directly, because the widget only
        // calls it once its spinner has been drawn.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener
        pull.onRefresh()
        until("the refreshed list") { items(list) == 2 }
        token = "expired"
        // Calling the listener directly does not set isRefreshing, so it is set here for the
        // failure path to clear.
        refresh.isRefreshing = true
        pull.onRefresh()
        until("the failed refresh to stop") { !refresh.isRefreshing }
        // After the failed refresh the rows laid out must still match the adapter's count.
        assertEquals("the rows shown are the list's", items(list), list.childCount)
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun aCardDeletedRightAfterAnotherLeavesBothCardLists() {
        signIn("连删的人")
        fun post(n: Int) = api.postGameCard("1", "${newGame("连删$n")}", "区", "a$n", "昵$n", "game_cards/d$n.png").blockingGet()
        fun deleteBoth(list: RecyclerView) {
            until("my two cards") { items(list) == 2 }
            // Both delete buttons are taken before any deletion, so the second is clicked on a row
            // the adapter has already moved.
            val deletes = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_delete) }
            deletes[0].performClick()
            waitFor("the first deletion") { items(list) == 1 }
            deletes[1].performClick() // before the changed list is laid out again, when its rows have no position
            waitFor("the second deletion") { items(list) == 0 }
        }
        post(1); post(2)
        deleteBoth(tab(main().get(), 2).findViewById(R.id.rv_my_match))
        post(3); post(4)
        // The same check runs on tab 4's list, which shows the same cards.
        deleteBoth(tab(main().get(), 4).findViewById(R.id.rv_match))
        // After all four deletions the server holds none of this user's cards.
        assertTrue(api.getMyGameCards().blockingGet().data.isEmpty())
    }

    @Test
    fun aCardIsPostedWithEveryFieldAndAPicture() {
        signIn("发名片的人")
        val controller = main()
        val main = controller.get()
        val mine = tab(main, 2)
        mine.findViewById<View>(R.id.fl_add).performClick()
        val post = start(PostMatchActivity::class.java, started(main))
        // Each missing field must be refused in order, with its toast, before the form can be
        // sent.
        post.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("平台名称不能为空", toast())
        tap(post.findViewById(R.id.fl_platform))
        chooseGame(post, "和平精英")
        type(post, R.id.fl_server, "华东一区")
        post.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("ID不能为空", toast())
        type(post, R.id.fl_id, "pid-7")
        type(post, R.id.fl_name, "发卡昵称")
        // sdv_top starts a picture picker; the picture comes back as a temporary file's uri,
        // answering the picker's request.
        tap(post.findViewById(R.id.sdv_top))
        val picture = File.createTempFile("card", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(post).receiveResult(started(post)!!, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The upload has finished once urlEnd is set, and the post depends on it.
        until("the upload") { post.urlEnd.isNotEmpty() }
        post.findViewById<View>(R.id.tv_send).performClick()
        until("the post") { toast() == "发布成功" }
        val card = api.getMyGameCards().blockingGet().data.single()
        assertEquals(listOf("和平精英", "华东一区", "pid-7", "发卡昵称"), listOf(card.game.name, card.server, card.game_account, card.game_nickname))
        // The card's background names an object stored in the peipei-assets bucket of the test
        // server.
        assertNotNull(server().`object`("peipei-assets", card.background))
        // Tab 2 loads its list again on resume, so the new card appears there.
        controller.pause().resume()
        until("the card in tab 2") { items(mine.findViewById(R.id.rv_my_match)) == 1 }
        signIn("别的玩家")
        // Another user finds the card on page 1 of the home deck.
        assertTrue(api.getHomeGameCards(mutableMapOf("page" to "1")).blockingGet().data.data.any { it.id == card.id })
    }

    @Test
    fun anEditedCardIsSavedOnTheSameCard() {
        signIn("改名片的人")
        api.postGameCard("1", "${newGame("旧游戏")}", "旧区", "acc", "旧昵称", "game_cards/old.png").blockingGet()
        val id = api.getMyGameCards().blockingGet().data.single().id
        val main = main().get()
        val list = tab(main, 2).findViewById<RecyclerView>(R.id.rv_my_match)
        until("my card") { items(list) == 1 }
        row(list)!!.findViewById<View>(R.id.iv_edit).performClick()
        val edit = start(PostMatchActivity::class.java, started(main))
        // The edit form is filled in from the card, so the test waits for its server name.
        until("the form") { edit.findViewById<TextView>(R.id.tv_server_name).text.toString() == "旧区" }
        assertEquals("旧昵称", edit.findViewById<TextView>(R.id.tv_nickname_statement).text.toString())
        tap(edit.findViewById(R.id.fl_game_name))
        chooseGame(edit, "和平精英")
        type(edit, R.id.fl_server, "新区")
        type(edit, R.id.fl_name, "新昵称")
        edit.findViewById<View>(R.id.tv_send).performClick()
        until("the save") { toast() == "发布成功" }
        val card = api.getMyGameCards().blockingGet().data.single()
        // The edit must keep the card's id and its untouched account.
        assertEquals(id, card.id)
        assertEquals(listOf("和平精英", "新区", "新昵称", "acc"), listOf(card.game.name, card.server, card.game_nickname, card.game_account))
    }

    @Test
    fun theChooserAsksForANewGame() {
        signIn("要新游戏的人")
        val chooser = start(ChooseGameActivity::class.java)
        // Waits until the chooser's lists show at least one item.
        until("the platforms") { items(chooser.window.decorView) > 0 }
        chooser.findViewById<View>(R.id.tv_add_game).performClick()
        val add = start(AddNewGameActivity::class.java, started(chooser))
        add.findViewById<EditText>(R.id.et_game).setText("星露谷物语")
        add.findViewById<View>(R.id.tv_apply).performClick()
        until("the request") { toast() == "提交成功" }
        assertTrue(add.isFinishing)
        // A requested game is not listed until approved.
        assertTrue("waits for approval", api.getGamesList("1").blockingGet().data.none { it.name == "星露谷物语" })
    }

    @Test
    fun aCardPickedForAChatGoesBackToIt() {
        signIn("聊天发名片")
        api.postGameCard("1", "${newGame("聊天游戏")}", "一区", "acc", "聊", "game_cards/chat.png").blockingGet()
        val id = api.getMyGameCards().blockingGet().data.single().id
        // The FROM extra set to CHAT makes a row click return the card instead of opening it.
        val pick = start(MyGameCardActivity::class.java, Intent(context, MyGameCardActivity::class.java).putExtra("FROM", "CHAT"))
        val list = pick.findViewById<RecyclerView>(R.id.rv_my_match)
        until("my card") { items(list) == 1 }
        row(list)!!.performClick()
        until("the pick") { pick.isFinishing }
        assertEquals(1001, shadowOf(pick).resultCode)
        // The card comes back as JSON under gamecard; parsing it with Gson and comparing ids
        // checks it is the same card.
        assertEquals(id, Gson().fromJson(shadowOf(pick).resultIntent.getStringExtra("gamecard"), Data::class.java).id)
    }

    @Test
    fun theHomeMenuOpensItsScreens() {
        signIn("看菜单的人")
        val main = main().get()
        val deck = tab(main, 0)
        deck.findViewById<View>(R.id.fl_menu).performClick()
        // Opening the menu shows its entries, here the wallet's.
        assertEquals(View.VISIBLE, deck.findViewById<View>(R.id.fl_wallet).visibility)
        // Each click's started intent is read right away, so the order here must match the order
        // of the expected screens.
        val opened = listOf(R.id.fl_filter, R.id.fl_wallet, R.id.fl_setting, R.id.fl_search, R.id.fl_share).map {
            deck.findViewById<View>(it).performClick()
            started(main)!!.component!!.className
        }
        assertEquals(listOf(UserFilterActivity::class.java, WalletActivity::class.java, SettingActivity::class.java,
                SearchActivity::class.java, GetPopularityActivity::class.java).map { it.name }, opened)
    }

    @Test
    fun matchRequestsAreAcceptedRejectedAndDeletedFromTheList() {
        val owner = cardBy("卡片主人", newGame("配对游戏"))
        val accepted = signIn("被接受的人")
        // The accepted user's token is kept so the test can come back as them at the end.
        val acceptedToken = token
        api.applyMatch("${owner.card.id}").blockingGet()
        val rejected = signIn("被拒绝的人")
        api.applyMatch("${owner.card.id}").blockingGet()
        // PREF_USER is stored with the profile of whoever the token belongs to before each
        // MatchNotificationActivity start.
        SharedPreferenceUtils.putUser("PREF_USER", api.getMyProfile().blockingGet().data, context)
        val sent = start(MatchNotificationActivity::class.java)
        until("my request") { items(sent.window.decorView) == 1 }
        // The proposer's own screen shows the pending request, its timeout notice and the game.
        assertTrue(texts(sent).containsAll(listOf("正在申请匹配，如6小时无答复", "系统将自动取消匹配", "配对游戏")))

        token = owner.token
        SharedPreferenceUtils.putUser("PREF_USER", api.getMyProfile().blockingGet().data, context)
        val received = start(MatchNotificationActivity::class.java)
        val list = received.findViewById<RecyclerView>(R.id.rv_match)
        until("both requests") { items(list) == 2 }
        // The first row is the later request, from the rejected user, as the notice check below
        // confirms.
        row(list)!!.findViewById<View>(R.id.tv_cancel).performClick()
        until("the rejection") { toast() == "成功" }
        // A rejection must not open a chat.
        assertNull("no chat after a rejection", started(received))
        assertTrue(texts(row(list)).contains("已拒绝"))
        assertEquals("rejected", server().notices().list(rejected, "matching")[0]["status"])
        // Finds the row by its proposer rather than by position, since rows can change place.
        fun acceptedRow() = row(list) { it is privilin.com.peipei.model.notification.DataX && it.proposer_profile.user_id == accepted }!!
        acceptedRow().findViewById<View>(R.id.tv_confirm).performClick()
        var chat: Intent? = null
        until("the chat") { started(received).also { chat = it } != null }
        assertEquals(ChatTestLayoutActivity::class.java.name, chat!!.component!!.className)
        assertEquals("$accepted", chat!!.getStringExtra("userId"))
        // The chat gets the card as JSON with its matching id.
        assertTrue(chat!!.getStringExtra("GameCard")!!.contains("\"game_card_matching_id\""))
        assertEquals(1, server().matching().matchCount(accepted))
        assertEquals("已接受" to "系统匹配成功", acceptedRow().findViewById<TextView>(R.id.tv_user_state).text.toString() to
                acceptedRow().findViewById<TextView>(R.id.tv_state).text.toString())

        // A long press opens a confirm dialog; its positive button deletes the row on the server
        // too.
        row(list)!!.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the deletion") { items(list) == 1 }
        assertEquals(1, api.getMatchReminds("like", 1).blockingGet().data.data.size)

        token = acceptedToken
        SharedPreferenceUtils.putUser("PREF_USER", api.getMyProfile().blockingGet().data, context)
        val mine = start(MatchNotificationActivity::class.java).findViewById<RecyclerView>(R.id.rv_match)
        until("my accepted request") { items(mine) == 1 }
        // The accepted proposer sees that the owner accepted.
        assertEquals("对方已接受", row(mine)!!.findViewById<TextView>(R.id.tv_user_state).text.toString())
    }

    // ---- the rules the jobs rest on ----------------------------------------------------------

    @Test
    fun theDeckPagesByTenAndFiltersByEveryKeyTheFragmentSends() {
        val game = newGame("规则游戏")
        // Birth on January 1st of the year twenty years back puts the age at 20 on every day of
        // this year, inside 18 to 25 but not 21 to 100.
        val young = mapOf("gender" to "0", "location" to "杭州", "date_of_birth" to "${java.time.LocalDate.now().year - 20}-01-01")
        (1..11).forEach { cardBy("规$it", game, profile = if (it == 1) young else mapOf("gender" to "1", "location" to "广州")) }
        val other = cardBy("别的", newGame("规则外"), profile = young)
        signIn("查牌的人")
        // Queries the deck API directly with the given keys and returns the game nicknames in the
        // order served.
        fun deck(vararg q: Pair<String, String>) = api.getHomeGameCards(mutableMapOf(*q)).blockingGet().data.data.map { it.game_nickname }
        val ids = "game_ids" to "[$game]"
        // Page 1 holds the ten newest cards, 规11 down to 规2; page 2 holds only 规1.
        assertEquals((11 downTo 2).map { "规$it" }, deck("page" to "1", ids))
        assertEquals(listOf("规1"), deck("page" to "2", ids))
        assertEquals(listOf("规1"), deck("page" to "1", ids, "gender" to "0"))
        assertEquals(listOf("规1"), deck("page" to "1", ids, "locations" to "[杭州]"))
        assertEquals(listOf("规1"), deck("page" to "1", ids, "min_age" to "18", "max_age" to "25"))
        assertEquals(listOf<String>(), deck("page" to "1", ids, "min_age" to "21", "max_age" to "100"))
        // Several game ids in one list widen the deck; 别的 was posted after 规1, so it comes first.
        assertEquals(listOf("别的", "规1"), deck("page" to "1", "game_ids" to "[${other.card.game_id}, $game]", "locations" to "[杭州]"))
    }

    @Test
    fun matchRequestsFollowTheirRules() {
        val owner = cardBy("规则主人", newGame("匹配规则"))
        token = owner.token
        // An owner asking to match their own card is refused with a message rather than an HTTP
        // error.
        assertEquals("own card", "不能匹配自己的名片", api.applyMatch("${owner.card.id}").blockingGet().message)
        val proposer = signIn("规则申请者")
        val first = api.applyMatch("${owner.card.id}").blockingGet()
        assertNotNull(first.data)
        val second = api.applyMatch("${owner.card.id}").blockingGet()
        // A second request for the same card returns no data and the waiting message.
        assertEquals(listOf(null, "已经申请过匹配，请等待对方答复"), listOf(second.data, second.message))
        val id = api.getMatchReminds("like", 1).blockingGet().data.data.single().game_card_matching_id
        // Returns the response's error field as text, or the HTTP code when the call fails with an
        // HttpException.
        fun status(action: String) = try { api.changeMatchStatus("$id", action).blockingGet().error.toString() } catch (e: retrofit2.HttpException) { "${e.code()}" }
        // Here the proposer is signed in, and answering is the owner's right only.
        assertEquals("only the owner answers", "403", status("accept"))
        token = owner.token
        // An unknown action is rejected with 422, and so is a second answer to an answered
        // request.
        assertEquals("422", status("maybe"))
        assertEquals("false", status("accept"))
        assertEquals("answered once", "422", status("reject"))
        // The accepted match counts once for each side.
        assertEquals(listOf(1, 1), listOf(server().matching().matchCount(proposer), server().matching().matchCount(owner.card.user_id)))
        api.deleteNotificationMatch("$id").blockingGet()
        assertEquals(0, api.getMatchReminds("like", 1).blockingGet().data.data.size)
        signIn("旁人")
        // Deleting someone else's request yields 404, not 403.
        assertEquals("a stranger's delete", 404, (runCatching { api.deleteNotificationMatch("$id").blockingGet() }.exceptionOrNull() as retrofit2.HttpException).code())
    }

    @Test
    fun onlyTheOwnerEditsACardAndTheEditKeepsIt() {
        val owner = cardBy("编辑规则", newGame("编辑游戏"))
        val game = newGame("编辑后游戏")
        signIn("别人")
        // A non-owner's edit fails with 403.
        val refused = runCatching { api.editGameCard("${owner.card.id}", "1", "$game", "区", "acc", "昵称", "game_cards/x.png").blockingGet() }
        assertEquals(403, (refused.exceptionOrNull() as retrofit2.HttpException).code())
        token = owner.token
        api.editGameCard("${owner.card.id}", "1", "$game", "新区", "acc", "新昵称", "game_cards/x.png").blockingGet()
        val cards = api.getMyGameCards().blockingGet().data
        // The owner's edit keeps one card with the same id, now for the new game.
        assertEquals(listOf(owner.card.id to game), cards.map { it.id to it.game_id })
    }
}
