/*
 * Drives the search screens under Robolectric against the in-process server, using the helpers
 * from TestSupport. Each test builds its data over the API as one or more signed-in users, signs
 * in as the viewer last, then starts an activity and clicks its views. Results are checked in two
 * ways: for navigation, intentOf takes the next started intent and its class and extras are
 * compared; for effects on the server, waitFor polls the screen or a fresh API query until the
 * condition holds. The small helpers here only locate rows, lists and sheets and wait for them to
 * settle.
 */
package privilin.com.peipei.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import cn.jpush.im.android.api.LocalIm
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.actAs
import privilin.com.peipei.TestSupport.befriend
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.lastMessage
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.network.Network
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.game.ChooseGameActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.search.SearchActivity
import privilin.com.peipei.ui.search.SearchResultActivity
import privilin.com.peipei.ui.search.hot.HotSearchActivity
import privilin.com.peipei.ui.search.rank.TopRankActivity
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

/** Issue 12: search home, search and its history, the three result lists, the hot list and the top ranks. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    /**
     * A getter, so each call uses the token of the user who signed in last.
     */
    private val auth get() = Network.getPeipeiAuthApi()

    /** Each test starts on an empty server, so rankings and results hold only what it made. */
    @Before
    fun freshServer() = PeipeiServer.stop()

    /**
     * Returns the new card's id by searching for its server name, so that name must make this card
     * the first match.
     */
    private fun card(server: String): Int {
        val game = auth.getGamesList("1").blockingGet().data.first { it.name == "王者荣耀" }
        auth.postGameCard("1", "${game.id}", server, "acc-$server", "昵称", "game_cards/1.png").blockingGet()
        return auth.searchForMatch(server, "game_card", 1).blockingGet().data.game_cards.data[0].id
    }

    /** The share sheet a result row opened, once it shows the friend. */
    private fun sheet(a: FragmentActivity, friend: String): View {
        idle()
        // Searches each fragment's children for the one tagged "missile"; firstNotNullOf throws if
        // none holds it.
        val view = a.supportFragmentManager.fragments.firstNotNullOf { it.childFragmentManager.findFragmentByTag("missile") }.requireView()
        // The friend list loads after the sheet opens, so it waits until the friend's name shows
        // before a slot is clicked.
        waitFor("my friends") { texts(view).contains(friend) }
        return view
    }

    private fun video(title: String): String {
        // viewer_group "3" makes the video public so search and other users see it; vod_id and
        // cover are built from the title.
        val data = auth.postVideoWithAt(mapOf("title" to title, "status" to "0", "vod_id" to "vod-$title", "cover_image_id" to "c",
                "cover_url" to "covers/$title.png", "viewer_group" to "3"), arrayListOf()).blockingGet().data as Map<*, *>
        // The untyped response holds the id as a Double, so 7.0 becomes 7 and then "7".
        return (data["id"] as Double).toInt().toString()
    }

    /** The row at an adapter position, scrolled into view. */
    private fun row(rv: RecyclerView, position: Int): View {
        // Scrolls and lets the looper run so the holder at that position is bound; the !! fails if
        // it still is not.
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun list(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)

    /** Types a search and waits until it ran (it heads the history) and the list holds count rows. */
    private fun search(a: Activity, text: String, id: Int, count: Int) {
        a.findViewById<EditText>(R.id.et_search).setText(text)
        waitFor("$count results for $text") {
            // The text heads the history only once that search has run, which tells a finished
            // search apart from a stale list of the same size.
            SharedPreferenceUtils.getSearchHistory(context, "SEARCH_HISTORY").firstOrNull() == text && list(a, id).adapter!!.itemCount == count
        }
    }

    /**
     * Each history row's text from top to bottom, taking the single text in its content view.
     */
    private fun history(a: Activity) = list(a, R.id.rv_history).let { rv ->
        (0 until rv.adapter!!.itemCount).map { texts(row(rv, it).findViewById<View>(R.id.tv_content)).single() }
    }

    private fun intentOf(a: Activity, cls: Class<*>): Intent {
        // Takes the next intent the activity started; the !! fails when none was started.
        val next = started(a)!!
        assertEquals(cls.name, next.component!!.className)
        return next
    }

    @Test
    fun searchHomeShowsGamesStrongestHotAndDiscovery() {
        // Reputation is set on the server's account directly so this user shows among the
        // strongest.
        signIn("名人").also { server().accounts().user(it).reputation = 50 }
        card("一区")
        video("发现一")
        signIn("我")
        val main = start(MainActivity::class.java)
        // The search box on the first tab's fragment starts search home; the captured intent then
        // starts that screen.
        main.fragments[0].requireView().findViewById<View>(R.id.fl_search).performClick()
        val home = start(SearchActivity::class.java, intentOf(main, SearchActivity::class.java))
        val grid = list(home, R.id.rv_search_content)
        // Eight sections in all; row 7 holds the discovery videos.
        waitFor("the search home") { grid.adapter!!.itemCount == 8 }
        val shown = (0..7).flatMap { texts(row(grid, it)) }
        assertTrue(shown.containsAll(listOf("游戏焦点", "王者荣耀", "最强榜", "名人", "热搜榜", "发现精彩")))
        assertTrue(texts(row(grid, 7)).contains("发现一"))

        row(grid, 1).findViewById<View>(R.id.sdv_game1).performClick()
        assertEquals("王者荣耀", intentOf(home, SearchResultActivity::class.java).getStringExtra("SEARCH_TITLE"))
        row(grid, 1).findViewById<View>(R.id.sdv_game5).performClick()
        // started is called until it returns null, so every pending start is consumed and none may
        // name an activity.
        assertTrue("four games leave the fifth slot empty", generateSequence { started(home) }.none { it.component != null })
        row(grid, 0).performClick()
        val choose = intentOf(home, ChooseGameActivity::class.java)
        // Hands back a chosen game as JSON; the screen then opens results with that game's name as
        // content.
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, Intent().putExtra("GAME", "{\"name\":\"英雄联盟\"}"))
        assertEquals("英雄联盟", intentOf(home, SearchResultActivity::class.java).getStringExtra("content"))
        row(grid, 7).performClick()
        // Search home passes the vod id under VOD_ID, while the result rows below pass the video
        // id under VID_ID.
        assertEquals("vod-发现一", intentOf(home, NewAliVideoPlaerActivity::class.java).getStringExtra("VOD_ID"))
    }

    @Test
    fun searchFillsTheThreeTabsAndANonMatchEmptiesThem() {
        signIn("甲乙搜者")
        card("甲乙区")
        video("甲乙视频")
        signIn("我")
        val a = start(SearchResultActivity::class.java)
        // The only public video is the only hot chip.
        waitFor("hot chips") { texts(a.findViewById<View>(R.id.fl_tag)) == listOf("甲乙视频") }
        // Clicking the chip copies its text into the box, which runs the search.
        a.findViewById<android.view.ViewGroup>(R.id.fl_tag).getChildAt(0).performClick()
        assertEquals("甲乙视频", a.findViewById<EditText>(R.id.et_search).text.toString())
        waitFor("the video") { list(a, R.id.rv_search_video).adapter!!.itemCount == 1 }

        search(a, "甲乙", R.id.rv_match, 1)
        // search already awaited the match tab; the video and user tabs may fill later, so they
        // are awaited here.
        waitFor("three tabs") { listOf(R.id.rv_search_video, R.id.rv_search_user).all { list(a, it).adapter!!.itemCount == 1 } }
        assertTrue(texts(row(list(a, R.id.rv_match), 0)).contains("甲乙区"))
        assertTrue(texts(row(list(a, R.id.rv_search_video), 0)).contains("甲乙视频"))
        assertTrue(texts(row(list(a, R.id.rv_search_user), 0)).contains("甲乙搜者"))
        // A text nothing matches must empty every tab rather than keep the earlier rows.
        a.findViewById<EditText>(R.id.et_search).setText("没有这个")
        waitFor("empty tabs") { listOf(R.id.rv_match, R.id.rv_search_video, R.id.rv_search_user).all { list(a, it).adapter!!.itemCount == 0 } }
    }

    @Test
    fun historyKeepsEachSearchNewestFirstShowsTwoThenAllThenClears() {
        signIn("我")
        var a = start(SearchResultActivity::class.java)
        // A repeated search moves to the top instead of appearing twice, so these four leave [一号,
        // 三号, 二号].
        for (text in listOf("一号", "二号", "三号", "一号")) search(a, text, R.id.rv_match, 0)
        a.findViewById<EditText>(R.id.et_search).setText("")
        waitFor("the history") { list(a, R.id.rv_history).visibility == View.VISIBLE }
        // Collapsed, the list shows only the first two entries.
        assertEquals(listOf("一号", "三号"), history(a))
        // A new screen reads the stored history, so the same two must appear again.
        a = start(SearchResultActivity::class.java)
        // the box's first, empty text reaches the watcher after its 500 ms pause and resets the rows: a user waits for it
        Thread.sleep(1000)
        assertEquals(listOf("一号", "三号"), history(a))
        assertEquals("全部搜索历史", texts(a.findViewById<View>(R.id.tv_clear)).single())
        a.findViewById<View>(R.id.tv_clear).performClick()
        idle()
        // The first click expands to all three entries and switches the label to clearing.
        assertEquals(listOf("一号", "三号", "二号"), history(a))
        assertEquals("清除所有搜索历史", texts(a.findViewById<View>(R.id.tv_clear)).single())
        // Removes the second row, 三号, from both the list and the stored history.
        row(list(a, R.id.rv_history), 1).findViewById<View>(R.id.fl_clear).performClick()
        idle()
        assertEquals(listOf("一号", "二号"), history(a))
        assertEquals("kept for the next visit", listOf("一号", "二号"), SharedPreferenceUtils.getSearchHistory(context, "SEARCH_HISTORY"))
        // Now the same button clears everything and hides the list and itself.
        a.findViewById<View>(R.id.tv_clear).performClick()
        idle()
        assertEquals(View.GONE, list(a, R.id.rv_history).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_clear).visibility)
        assertTrue(SharedPreferenceUtils.getSearchHistory(context, "SEARCH_HISTORY").isEmpty())
    }

    @Test
    fun gameCardResultOpensTheOwnerAppliesToMatchAndSharesTheCard() {
        val owner = signIn("卡主")
        card("丙丁区")
        val friend = signIn("卡的好友")
        val me = signIn("我")
        card("丙丁二区")
        // Befriended after all three sign-ins so the share sheet lists the friend.
        befriend(me, friend)
        start(MainActivity::class.java)
        // Sharing goes through the IM account, so the test waits until MainActivity has signed it
        // in as user_ plus my id.
        waitFor("my IM sign-in") { LocalIm.currentUser() == "user_$me" }
        val a = start(SearchResultActivity::class.java)
        search(a, "丙丁", R.id.rv_match, 2)
        // Row 0 is my own card, refused with a toast; row 1 is the owner's, which matches.
        row(list(a, R.id.rv_match), 0).findViewById<View>(R.id.cb_star).performClick()
        waitFor("the refusal of my own card") { toast() == "不能匹配自己的名片" }
        val r = row(list(a, R.id.rv_match), 1)
        r.findViewById<View>(R.id.cb_star).performClick()
        waitFor("the match") { toast() == "匹配成功" }
        r.findViewById<View>(R.id.sdv_avatar).performClick()
        assertEquals("$owner", intentOf(a, OtherUserProfileActivity::class.java).getStringExtra("USERID"))
        r.findViewById<View>(R.id.iv_share).performClick()
        sheet(a, "卡的好友").findViewById<View>(R.id.sdv_user1).performClick()
        // The shared card arrives as the last message from me in the friend's chat and names the
        // card's server.
        waitFor("the card in the friend's chat") { lastMessage(friend, me)?.contains("丙丁区") == true }
    }

    @Test
    fun videoResultLikesItAndItsPreviewCommentOpensTheAuthorPlaysAndShares() {
        val author = signIn("作者")
        val id = video("戊己视频")
        // The comment gives the row a preview comment to show and like.
        auth.postComment(id, "先评一句", "", "", arrayListOf()).blockingGet()
        val friend = signIn("视频好友")
        val me = signIn("我")
        befriend(me, friend)
        // Reads the video's state from a fresh search each time, since the row's numbers change
        // before the server's do.
        fun result() = auth.searchForVideo("戊己", "video", 1).blockingGet().data.videos.data[0]
        val a = start(SearchResultActivity::class.java)
        search(a, "戊己", R.id.rv_search_video, 1)
        val r = row(list(a, R.id.rv_search_video), 0)
        r.findViewById<View>(R.id.iv_star).performClick()
        // The count changes right after the click, before the server reports the like, so the row
        // updates locally first.
        assertEquals("1", texts(r.findViewById<View>(R.id.tv_star_count)).single())
        waitFor("the like") { result().liked }
        r.findViewById<View>(R.id.iv_star).performClick()
        assertEquals("0", texts(r.findViewById<View>(R.id.tv_star_count)).single())
        waitFor("the unlike") { !result().liked }
        assertEquals("先评一句", texts(r.findViewById<View>(R.id.tv_comment)).single())
        r.findViewById<View>(R.id.iv_comment_star).performClick()
        assertEquals("1", texts(r.findViewById<View>(R.id.tv_comment_star_count)).single())
        waitFor("the comment's like") { result().preview_comment.like_count == 1 }
        r.findViewById<View>(R.id.sdv_avatar).performClick()
        assertEquals("$author", intentOf(a, OtherUserProfileActivity::class.java).getStringExtra("USERID"))
        r.findViewById<View>(R.id.sdv_video).performClick()
        assertEquals(id, intentOf(a, NewAliVideoPlaerActivity::class.java).getStringExtra("VID_ID"))
        r.findViewById<View>(R.id.iv_share).performClick()
        sheet(a, "视频好友").findViewById<View>(R.id.sdv_user1).performClick()
        waitFor("the video in the friend's chat") { lastMessage(friend, me)?.contains("戊己视频") == true }
        // Sharing to a friend counts as one forward.
        assertEquals(1, result().forward_count)
    }

    @Test
    fun userResultFollowsUnfollowsAndOpensTheUser() {
        val other = signIn("庚辛")
        signIn("我")
        val a = start(SearchResultActivity::class.java)
        search(a, "庚辛", R.id.rv_search_user, 1)
        val r = row(list(a, R.id.rv_search_user), 0)
        r.findViewById<View>(R.id.cb_star).performClick()
        // The label flips at once; the server's follow state is awaited next.
        assertEquals("已关注", texts(r.findViewById<View>(R.id.cb_star)).single())
        waitFor("the follow") { auth.searchForUser("庚辛", "user", 1).blockingGet().data.users.data[0].is_followed }
        r.findViewById<View>(R.id.cb_star).performClick()
        assertEquals("关注", texts(r.findViewById<View>(R.id.cb_star)).single())
        waitFor("the unfollow") { !auth.searchForUser("庚辛", "user", 1).blockingGet().data.users.data[0].is_followed }
        r.performClick()
        assertEquals("$other", intentOf(a, OtherUserProfileActivity::class.java).getStringExtra("USERID"))
    }

    @Test
    fun hotListOrdersByPlaysThenLikesWithCrownsOnTheTopThree() {
        signIn("作者")
        // Four public videos from one author, in order 热1 to 热4.
        val ids = (1..4).map { video("热$it") }
        for (likes in 1..3) {
            signIn("粉$likes")
            // Fan k likes the first 4 − k videos, so 热1 gets 3 likes, 热2 2, 热3 1 and 热4 none.
            ids.take(4 - likes).forEach { auth.postStarVideo(it).blockingGet() }
        }
        val result = start(SearchResultActivity::class.java)
        result.findViewById<View>(R.id.tv_show_more).performClick()
        val a = start(HotSearchActivity::class.java, intentOf(result, HotSearchActivity::class.java))
        val rv = list(a, R.id.rv_content)
        waitFor("the hot list") { rv.adapter!!.itemCount == 4 }
        assertEquals(listOf("热1", "热2", "热3", "热4"), (0..3).map { texts(row(rv, it).findViewById<View>(R.id.tv_title)).single() })
        // Crowns show on the top three places; the fourth keeps its space but hides the crown.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE), (0..3).map { row(rv, it).findViewById<View>(R.id.iv_crown).visibility })
        row(rv, 3).performClick()
        val play = intentOf(a, NewAliVideoPlaerActivity::class.java)
        assertEquals(ids[3], play.getStringExtra("VID_ID"))
        // Starting the player records one play for 热4.
        start(NewAliVideoPlaerActivity::class.java, play)
        waitFor("the play") { auth.searchForVideo("热4", "video", 1).blockingGet().data.videos.data[0].play_count == 1 }
        val again = list(start(HotSearchActivity::class.java), R.id.rv_content)
        // With one play against none for the rest, 热4 comes first despite having no likes, so
        // plays outrank likes.
        waitFor("the played video first") { again.adapter!!.itemCount == 4 && texts(row(again, 0).findViewById<View>(R.id.tv_title)) == listOf("热4") }
    }

    @Test
    fun topRanksOrderUsersByGiftsMatchesAndReputationWithPlacesAndOpenTheUser() {
        // Users are made in this order, each paired with a gift count, so 声望30 sends 1 and 声望10
        // sends 3.
        val reputations = listOf(30, 10, 40, 20)
        var card = 0
        val users = reputations.zip(listOf(1, 3, 0, 0)).map { (rep, gifts) ->
            signIn("声望$rep").also { id ->
                server().accounts().user(id).balance = 100000
                val gift = auth.getGiftLists().blockingGet().data.gifts[0].id
                // Sent to the user's own id; a count of 0 sends nothing, so those users miss the
                // gift rank.
                if (gifts > 0) auth.sendGifts("$id", "user", "$gifts", "$gift").blockingGet()
                // The first user, reputation 30, posts the card; 10 and 20 then apply to it and 40
                // does neither.
                if (rep == 30) card = card("戊区") else if (rep != 40) auth.applyMatch("$card").blockingGet()
            }
        }
        actAs(users[0])
        // As the card's owner, accepting every like reminder turns both applications into matches:
        // 2 for 声望30 and 1 each for 10 and 20.
        auth.getMatchReminds("like", 1).blockingGet().data.data.forEach { auth.changeMatchStatus("${it.game_card_matching_id}", "accept").blockingGet() }
        // Written after the gifts and matches, so the popularity rank reads exactly these values.
        users.zip(reputations).forEach { (id, rep) -> server().accounts().user(id).reputation = rep }
        val home = start(SearchActivity::class.java)
        val grid = list(home, R.id.rv_search_content)
        waitFor("the search home") { grid.adapter!!.itemCount >= 4 }
        // The rank panels sit in row 3 of search home; clicking one starts the rank screen with
        // its title, which is started and awaited to hold the given number of rows.
        fun rank(panel: Int, title: String, rows: Int): RecyclerView {
            row(grid, 3).findViewById<View>(panel).performClick()
            val intent = intentOf(home, TopRankActivity::class.java)
            assertEquals(title, intent.getStringExtra("TITLE"))
            val rv = list(start(TopRankActivity::class.java, intent), R.id.rv_content)
            waitFor(title) { rv.adapter!!.itemCount == rows }
            return rv
        }
        val gifts = rank(R.id.csl_gift, "最强礼物榜", 2)
        // Empty texts are dropped; each row then reads name and count, highest first.
        assertEquals(listOf("声望10", "3", "声望30", "1"), (0..1).flatMap { texts(row(gifts, it)).filter { t -> t.isNotEmpty() } })
        val matches = rank(R.id.csl_match, "最强匹配榜", 3)
        assertEquals(listOf("声望30", "2", "声望10", "1", "声望20", "1"), (0..2).flatMap { texts(row(matches, it)).filter { t -> t.isNotEmpty() } })
        val rv = rank(R.id.csl_popularity, "最强人气榜", 4)
        // The popularity rank orders by reputation: 40, 30, 20, 10.
        assertEquals(listOf("声望40", "40", "声望30", "30", "声望20", "20"), (0..2).flatMap { texts(row(rv, it)).filter { t -> t.isNotEmpty() } })
        // From the fourth place on, the place shows as text, so it is read with the name and
        // reputation.
        assertEquals(listOf("4", "声望10", "10"), texts(row(rv, 3)))
        row(rv, 0).performClick()
        // Row 0 is 声望40, which is users[2].
        assertEquals("${users[2]}", intentOf(rv.context as Activity, OtherUserProfileActivity::class.java).getStringExtra("USERID"))
    }

    @Test
    fun aSecondSearchPagesFromItsOwnFirstPage() {
        signIn("我")
        // Twelve videos for each word, more than one page of ten.
        for (word in listOf("左", "右")) (1..12).forEach { video("$word$it") }
        val a = start(SearchResultActivity::class.java)
        val rv = list(a, R.id.rv_search_video)
        for (word in listOf("左", "右")) {
            // For 右, reaching exactly 10 and then 12 shows its paging restarted from its first
            // page instead of continuing from 左.
            search(a, word, R.id.rv_search_video, 10)
            // Scrolling far down reaches the end and loads page two, the last two rows.
            rv.scrollBy(0, 100000)
            waitFor("page 2 of $word") { rv.adapter!!.itemCount == 12 }
            // A further scroll adds no rows, as there is no third page.
            rv.scrollBy(0, 100000)
            idle()
            assertEquals(12, rv.adapter!!.itemCount)
        }
    }
}
