/*
 * Exercises the message tab, the notice lists, the one-to-one chat, its sending limit and the push
 * receiver under Robolectric, against the API reached through Network and the in-process IM behind
 * JMessageClient and LocalIm. Each test signs users in through the API and switches between them
 * by rewriting the stored access token. It then starts the IM session and drives real activities
 * by clicks, touches and activity results. It checks three things: the views, each side's IM
 * conversation as read back through LocalIm, and the server's state. Two pieces of state are
 * shared across tests and must be set up in order: the stored token decides who the API calls act
 * as, and the static LocalIm receiver list is emptied before every test.
 */
package privilin.com.peipei.ui.chat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.LocalIm
import cn.jpush.im.android.api.content.TextContent
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.network.Network
import privilin.com.peipei.receiver.PeiPeiPushRecciver
import privilin.com.peipei.ui.chat.JChat.PhotoInfo
import privilin.com.peipei.ui.chat.JChat.PickerContract
import privilin.com.peipei.ui.notification.StarCommentNotification
import privilin.com.peipei.ui.notification.StarVideoNotificationtActivity
import privilin.com.peipei.ui.notification.SystemNotificationActivity
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.SharedPreferenceUtils
import java.io.File
import java.time.Duration

/** Issue 11: conversations, notification lists, the chat with one user, its message limit and the push receiver. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * A getter, so each use asks Network for the API again instead of holding one instance across
     * token switches.
     */
    private val auth get() = Network.getPeipeiAuthApi()

    /**
     * The IM lives as long as the process: screens of earlier tests stay registered, and an old message
     * tab would sign its own user in again on every event. Each test starts with no receivers.
     */
    @Before
    fun forgetEarlierScreens() = receivers().clear()

    private fun receivers() = LocalIm::class.java.getDeclaredField("receivers").apply { isAccessible = true }.get(null) as MutableList<*>

    /**
     * The !! throws when no user has signed in yet, so call this only after signIn.
     */
    private fun token() = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)!!
    /**
     * Overwriting the stored token is how these tests change which user the following auth calls
     * act as.
     */
    private fun useToken(token: String) = SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", token, context)

    /** Signs a user in and returns the id and the token, to come back to that user later. */
    private fun user(nickname: String) = signIn(nickname) to token()

    /** What MainActivity does on start for the signed-in user: keep the profile, sign in to the IM as "user_<id>". */
    private fun session(id: Int) {
        // Fetches the profile with the current token and waits for it, so the token must already
        // belong to the user whose id is passed.
        SharedPreferenceUtils.putUser("PREF_USER", auth.getMyProfile().blockingGet().data, context)
        // The IM name pattern must match the one peerSends and imTexts use, or messages land in a
        // different conversation.
        JMessageClient.login("user_$id", "password", null)
        // Lets the main looper run the work queued by the login before the test goes on.
        idle()
    }

    /** The other user's phone: a text from one IM user to another. */
    private fun peerSends(from: Int, to: Int, text: String) {
        // The message is created in the sender's own conversation with the receiver, so it leaves
        // from the sender's side as the other phone would send it.
        JMessageClient.sendMessage(LocalIm.conversation("user_$from", "user_$to", true).createSendMessage(TextContent(text)))
        idle()
    }

    /**
     * Reads the owner's copy of the conversation; a text becomes its words and any other message
     * its content type name, so a card then a picture reads as listOf("custom", "image").
     */
    private fun imTexts(owner: Int, peer: Int) =
            LocalIm.conversation("user_$owner", "user_$peer", true).allMessage.map { (it.content as? TextContent)?.text ?: it.contentType.name }

    /** The chat as a profile's 私信 opens it, once the server said whether messages may go. */
    private fun chatController(userId: Int) = Robolectric.buildActivity(ChatTestLayoutActivity::class.java,
            Intent(context, ChatTestLayoutActivity::class.java).putExtra("userId", "$userId")).setup().also {
        // Stops waiting as soon as the chat holds any message or has learned that sending is
        // refused; a chat that stays empty and allowed would keep this waiting.
        waitFor("can_message") { it.get().count != 0 || !it.get().canmessage }
    }

    private fun chat(userId: Int) = chatController(userId).get()

    private fun say(chat: Activity, text: String) {
        // Typing and tapping send goes through the same path a user takes, including the
        // can-message check.
        chat.findViewById<EditText>(R.id.et_message).setText(text)
        chat.findViewById<View>(R.id.tv_send).performClick()
        idle()
    }

    /** Picks a picture in the album picker as it hands it back. */
    private fun sendPicture(chat: Activity) {
        // The function panel has to be opened first; its photo entry is what starts the picker.
        chat.findViewById<View>(R.id.iv_func).performClick()
        chat.findViewById<View>(R.id.ll_photo).performClick()
        // started returns the intent the chat launched; the !! fails here if no picker was
        // started.
        val picker = started(chat)!!
        // nanoTime keeps the file name new on each call, so three pictures in one test are three
        // distinct files of 64 bytes.
        val file = File(context.filesDir, "photo_${System.nanoTime()}.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The result is fed back as if the picker returned one photo with its path and its length
        // of 64.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, PickerContract.makeResult(arrayListOf(PhotoInfo(file.path, file.length())), true))
    }

    /**
     * The visible rows of the chat list, as the text of each row.
     */
    private fun chatRows(chat: Activity) = texts(chat.findViewById<ListView>(R.id.lv_chat))

    private fun postVideo(title: String): Int {
        // A public video with no one mentioned; the vod id and cover are made from the title so
        // each post is distinct.
        auth.postVideoWithAt(mapOf("title" to title, "status" to "0", "vod_id" to "vod-$title", "cover_image_id" to "c",
                "cover_url" to "covers/$title.png", "viewer_group" to "3"), arrayListOf()).blockingGet()
        // Finds the new id by title on page one only, so titles must be unique per user and first
        // throws if the video is not on that page.
        return auth.getMyVideo("public", 1).blockingGet().data.data.first { it.title == title }.id
    }

    private fun main(): MainActivity {
        // Setting up the whole MainActivity starts the profile load and the IM sign-in for the
        // user whose token is stored.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both must be ready, or the message tab would open before it can list conversations.
        waitFor("the profile and the IM session") { JMessageClient.getMyInfo() != null && SharedPreferenceUtils.getUser("PREF_USER", context) != null }
        (main.imagesList[3].parent as View).performClick()
        idle()
        return main
    }

    @Test
    fun conversationsShowNewestFirstWithUnreadCountsOpenAndDelete() {
        // The last sign-in leaves its token stored, so 小甲, signed in third, is the current user a.
        val (b, _) = user("小乙")
        val (c, _) = user("小丙")
        val (a, _) = user("小甲")
        val tab = main().fragments[3].requireView()
        // 丙 sends after 乙, so 丙's row is the newest and comes first.
        peerSends(b, a, "乙的第一条")
        peerSends(c, a, "丙的消息")
        val rows = tab.findViewById<RecyclerView>(R.id.rv_contact)
        fun row(i: Int) = texts(rows.getChildAt(i))
        // Each row's texts are read as nickname first and last message second.
        waitFor("two rows, newest first, with nicknames") { rows.childCount == 2 && row(0)[0] == "小丙" && row(1)[0] == "小乙" }
        peerSends(b, a, "乙的第二条")
        waitFor("乙 moves up") { row(0)[0] == "小乙" }
        assertEquals("乙的第二条", row(0)[1])
        // Index 3 holds the unread count: 乙 has sent two messages a has not opened.
        assertEquals("2", row(0)[3])

        // After 乙 moved up, row 0 is 乙, so the chat must open with 乙's id as a string extra.
        rows.getChildAt(0).performClick()
        val opened = shadowOf(rows.context as Activity).nextStartedActivity
        assertEquals(ChatTestLayoutActivity::class.java.name to "$b", opened.component!!.className to opened.getStringExtra("userId"))

        // Row 1 is now 丙; a long press asks before deleting, and the positive button confirms it.
        rows.getChildAt(1).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("是否删除聊天？"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("丙's conversation gone") { rows.childCount == 1 && row(0)[0] == "小乙" }
    }

    @Test
    fun aFailedImSignInListsNoOtherSessionsConversations() {
        val (b, _) = user("旧号")
        val (c, _) = user("来信人")
        val (a, _) = user("新号")
        // The IM holds a session as b, and c's message puts a conversation in b's list.
        JMessageClient.login("user_$b", "password", null)
        peerSends(c, b, "给旧号的")
        // a's IM account is created with a password other than the one these tests sign in with,
        // so a sign-in as a with that password cannot succeed.
        JMessageClient.register("user_$a", "另一个密码", null)
        val rows = main().fragments[3].requireView().findViewById<RecyclerView>(R.id.rv_contact)
        // The tab must not show the conversation left over from b's session.
        assertEquals(0, items(rows))
    }

    @Test
    fun aMessageTabClosedBeforeTheImAnswersLetsGo() {
        user("早走")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Only the profile is awaited, not the IM, so the tab registers before the IM has
        // answered.
        waitFor("the profile") { SharedPreferenceUtils.getUser("PREF_USER", context) != null }
        (controller.get().imagesList[3].parent as View).performClick()
        val tab = controller.get().fragments[3]
        // Opening the tab adds it to the IM receivers.
        assertTrue(receivers().contains(tab))
        // Destroying the screen must take it out again, or the static list keeps it past this
        // test.
        controller.pause().stop().destroy()
        idle()
        assertFalse(receivers().contains(tab))
    }

    @Test
    fun entriesShowDotsForNewNoticesAndOpeningOneClearsIt() {
        val (a, tokenA) = user("作者")
        // The video belongs to 作者, and the like comes from a second user, since likes on one's own
        // video are not counted.
        val video = postVideo("点点")
        user("点赞者")
        auth.postStarVideo("$video").blockingGet()
        useToken(tokenA)
        val tab = main().fragments[3].requireView()
        fun dot(id: Int) = tab.findViewById<View>(id).visibility
        // A new user already has an unread system notice, so its dot lights with the like dot.
        waitFor("the like and system dots") { dot(R.id.iv_star_full) == View.VISIBLE && dot(R.id.iv_system_full) == View.VISIBLE }
        assertEquals(View.INVISIBLE to View.INVISIBLE, dot(R.id.iv_comment_full) to dot(R.id.iv_match_full))

        tab.findViewById<View>(R.id.fl_star).performClick()
        // The dot hides at the tap, before the server is told.
        assertEquals(View.INVISIBLE, dot(R.id.iv_star_full))
        assertEquals(StarVideoNotificationtActivity::class.java.name, shadowOf(tab.context as Activity).nextStartedActivity.component!!.className)
        // The last read for likes goes to the server after the tap, so it is polled until the flag
        // clears.
        waitFor("the server's last read") { !auth.getLastReads().blockingGet().data.like }
        // Only likes were read; the system flag stays set.
        assertTrue(a > 0 && auth.getLastReads().blockingGet().data.system_message)
    }

    @Test
    fun likesReceivedShowWhoLikedWhichVideoAndOpenIt() {
        val (_, tokenA) = user("作者")
        val single = postVideo("单赞")
        val video = postVideo("被赞")
        user("先赞")
        // 先赞 likes both videos, then 后赞 likes only 被赞, so 被赞 has two likers and the newest like.
        auth.postStarVideo("$single").blockingGet()
        auth.postStarVideo("$video").blockingGet()
        user("后赞")
        auth.postStarVideo("$video").blockingGet()
        useToken(tokenA)
        val likes = start(StarVideoNotificationtActivity::class.java)
        // Two rows, one per liked video, whatever the number of likes each has.
        waitFor("one row a video") { items(likes.window.decorView) == 2 && texts(likes).contains("后赞") }
        // The statement is filled with the count 2 for 被赞.
        assertTrue(texts(likes).contains(String.format(likes.getString(R.string.star_statement), 2, "作品")))
        val rows = likes.findViewById<RecyclerView>(R.id.rv_content)
        // the one-liker row below hides its own avatars, not those of the row above
        assertEquals(View.VISIBLE to View.GONE, rows.getChildAt(0).findViewById<View>(R.id.sdv_1).visibility to rows.getChildAt(1).findViewById<View>(R.id.sdv_1).visibility)
        rows.getChildAt(0).performClick()
        val open = started(likes)!!
        // The row opens the player with the video id as a string under VID_ID.
        assertEquals(NewAliVideoPlaerActivity::class.java.name to "$video", open.component!!.className to open.getStringExtra("VID_ID"))
    }

    @Test
    fun remindsShowRepliesAndMentionsAndAVideoRowOpensTheVideo() {
        val (from, _) = user("回复者")
        val (a, _) = user("被回复")
        val profile = mapOf("user_id" to from, "nickname" to "回复者", "avatar_url" to "", "alias" to "", "signature" to "")
        // Notices are added on the server directly; the reply is on video 77.
        server().notices().add(a, "remind", mapOf("type" to "reply", "content" to "说得好", "from_user_id" to from,
                "from_user_profile" to profile, "remindable_type" to "video", "remindable_id" to "77", "cover_url" to ""))
        // The mention is on moment 5 and is added last, so it is listed first.
        server().notices().add(a, "remind", mapOf("type" to "at", "content" to "@被回复 看这个", "from_user_id" to from,
                "from_user_profile" to profile, "remindable_type" to "moment", "remindable_id" to "5", "cover_url" to ""))
        val reminds = start(StarCommentNotification::class.java)
        // A reply row carries "回复你的评论" and a mention row "@你的评论" next to the content.
        waitFor("both reminds") { texts(reminds).containsAll(listOf("说得好", "回复你的评论", "@被回复 看这个", "@你的评论")) }
        val rows = reminds.findViewById<RecyclerView>(R.id.rv_comment_star)
        rows.getChildAt(0).performClick()
        // Row 0 is the moment mention, and tapping it starts nothing.
        assertEquals(null, started(reminds))
        rows.getChildAt(1).performClick()
        // Row 1 is the video reply and opens the player for video 77.
        assertEquals("77", started(reminds)!!.getStringExtra("VID_ID"))
    }

    @Test
    fun systemMessagesShowTitleTextDateAndTimePageByPage() {
        val (a, _) = user("新人")
        // With the welcome notice a new user starts with, the user has 21 system messages.
        for (i in 1..20) server().notices().add(a, "system", mapOf("title" to "公告$i", "content" to "内容$i"))
        val system = start(SystemNotificationActivity::class.java)
        val list = system.findViewById<RecyclerView>(R.id.rv_content)
        // A page holds 15 rows, newest first, so the first page is 公告20 down to 公告6.
        waitFor("the first page") { items(list) == 15 }
        fun text(id: Int) = list.getChildAt(0).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("公告20", "内容20"), listOf(text(R.id.tv_title), text(R.id.tv_content)))
        // The date and the time are shown in two fields of fixed shape, such as 2024-01-31 and
        // 09:05:07.
        assertTrue(text(R.id.tv_date).matches(Regex("\\d{4}-\\d{2}-\\d{2}")) && text(R.id.tv_time).matches(Regex("\\d{2}:\\d{2}:\\d{2}")))
        // Reaching the last row of the page loads the next one: 5 notices plus the welcome make
        // 21.
        list.scrollToPosition(14)
        waitFor("the second page, ending with the welcome") { items(list) == 21 }
        list.scrollToPosition(20)
        // The welcome is the oldest notice and comes last.
        waitFor("the welcome row") { texts(list).contains("欢迎来到陪陪") }
    }

    @Test
    fun twoFriendsExchangeTextsAndOnlyThisChatsMessagesShow() {
        // 路人, 朋友 and 我 sign in in that order, so 我 (a) is the current user; 路人 only sends from
        // elsewhere.
        val (c, _) = user("路人")
        val (b, tokenB) = user("朋友")
        val (a, tokenA) = user("我")
        // Each follows the other, which makes them friends, switching tokens so each follow comes
        // from the right user.
        auth.followUsers("$b").blockingGet()
        useToken(tokenB)
        auth.followUsers("$a").blockingGet()
        useToken(tokenA)
        session(a)
        val controller = chatController(b)
        val chat = controller.get()
        say(chat, "你好朋友")
        // The text shows up in b's copy of the conversation, as it would on b's phone.
        assertEquals(listOf("你好朋友"), imTexts(b, a))
        peerSends(b, a, "你好呀")
        peerSends(c, a, "别处的消息")
        waitFor("the reply") { chatRows(chat).contains("你好呀") }
        // A message from c reaches a's IM but must not show in the chat with b.
        assertFalse(chatRows(chat).contains("别处的消息"))
        // after a pause (another screen on top) the chat still receives
        controller.pause().resume()
        peerSends(b, a, "还在吗")
        waitFor("the reply after a pause") { chatRows(chat).contains("还在吗") }
    }

    private fun friends(nickname: String): Pair<Int, Int> {
        // The same mutual follow as above, ending with a as current user and signed in to the IM;
        // it returns the pair as (a, b).
        val (b, tokenB) = user("朋友")
        val (a, tokenA) = user(nickname)
        auth.followUsers("$b").blockingGet()
        useToken(tokenB)
        auth.followUsers("$a").blockingGet()
        useToken(tokenA)
        session(a)
        return a to b
    }

    @Test
    fun myCardAPictureAndAGameCardGoToTheFriend() {
        val (a, b) = friends("发卡人")
        val game = auth.getGamesList("1").blockingGet().data.first { it.name == "王者荣耀" }
        // The game card is created for a on the server, so the game card picker has one to offer.
        auth.postGameCard("1", "${game.id}", "一区", "acc", "发卡人", "game_cards/1.png").blockingGet()
        val chat = chat(b)
        chat.findViewById<View>(R.id.iv_func).performClick()
        chat.findViewById<View>(R.id.ll_self_card).performClick()
        idle()
        // Sending one's own card must not close the chat.
        assertFalse(chat.isFinishing)
        assertTrue(chatRows(chat).contains("[个人名片]\n发卡人"))
        sendPicture(chat)
        // The own card arrives as a custom message, then the picture as an image.
        waitFor("the picture") { imTexts(b, a) == listOf("custom", "image") }

        chat.findViewById<View>(R.id.iv_func).performClick()
        chat.findViewById<View>(R.id.ll_game_card).performClick()
        val picker = started(chat)!!
        // The picker is told it was opened from the chat.
        assertEquals("CHAT", picker.getStringExtra("FROM"))
        val card = auth.getMyGameCards().blockingGet().data.first()
        // The picked card comes back as JSON under "gamecard", with the request code 1001.
        shadowOf(chat).receiveResult(picker, 1001, Intent().putExtra("gamecard", Gson().toJson(card)))
        waitFor("the game card") { imTexts(b, a).size == 3 }
        assertTrue(chatRows(chat).contains("[游戏名片]\n王者荣耀 · 一区\n发卡人"))
    }

    @Test
    fun aGiftIsGivenAndGoesIntoTheChat() {
        val (a, b) = friends("送礼")
        // With 60 on the account, the balance after the send shows the gift's cost.
        server().accounts().user(a).balance = 60
        val chat = chat(b)
        chat.findViewById<View>(R.id.iv_gift).performClick()
        idle()
        val sheet = (chat.supportFragmentManager.findFragmentByTag("missile") as androidx.fragment.app.DialogFragment).requireView()
        // The sheet is the dialog fragment tagged "missile"; its catalogue lists 4 gifts.
        waitFor("the catalogue") { items(sheet) == 4 }
        val gifts = sheet.findViewById<RecyclerView>(R.id.rv_gift)
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        gifts.layout(0, 0, 1080, 1920)
        gifts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        sheet.findViewById<View>(R.id.tv_send_gift).performClick()
        waitFor("the gift message") { imTexts(b, a) == listOf("custom") }
        // 60 less 10 is 50, the cost of the gift at position 1.
        assertEquals(10, server().accounts().user(a).balance)
        assertTrue(chatRows(chat).contains("[礼物] 棒棒糖 x1"))
    }

    @Test
    fun aVoiceMessageIsRecordedAndSent() {
        val (a, b) = friends("说话人")
        val chat = chat(b)
        chat.findViewById<View>(R.id.iv_voice).performClick()
        val button = chat.findViewById<TextView>(R.id.tv_send_voice)
        // Voice mode swaps the text box for the hold-to-talk button.
        assertEquals(View.VISIBLE to View.INVISIBLE, button.visibility to chat.findViewById<View>(R.id.et_message).visibility)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Real time passes between press and release, not just looper time, so the recording is
        // about a second long.
        Thread.sleep(1100)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        waitFor("the voice message") { imTexts(b, a) == listOf("voice") }
        // The row shows the length, so a hold of just over a second shows a length starting with
        // 1.
        assertTrue(chatRows(chat).any { it.startsWith("[语音] 1") })
    }

    @Test
    fun olderMessagesLoadOnPullAndAMessageIsCopiedOrDeleted() {
        val (a, b) = friends("翻页人")
        // All 20 arrive before the chat opens.
        for (i in 1..20) peerSends(b, a, "消息$i")
        val chat = chat(b)
        val list = chat.findViewById<ListView>(R.id.lv_chat)
        val adapter = (list.adapter as android.widget.HeaderViewListAdapter).wrappedAdapter as privilin.com.peipei.ui.chat.JChat.ChattingListAdapter
        // The chat opens with the latest 18 messages only.
        assertEquals(18, adapter.count)
        // The list is put at its top and laid out so that a downward drag counts as a pull for
        // older messages.
        list.setSelection(0)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Dragging 395 pixels down from the touch point.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5f, 400f, 0))
        // Moves the looper clock past the loading delay; after it, all 20 messages are in the
        // adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(20, adapter.count)

        fun menu(position: Int, item: String) {
            adapter.getView(position, null, list).findViewById<View>(R.id.tv_content).performLongClick()
            // The long press shows its menu as a popup window, found here as the latest one.
            val popup = shadowOf(context as android.app.Application).latestPopupWindow
            (popup.contentView as android.view.ViewGroup).let { row ->
                (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == item }.performClick()
            }
            idle()
        }
        menu(0, "复制")
        // Position 0 is the oldest message after the pull, so 消息1 is copied and a toast confirms
        // it.
        assertEquals("已复制" to "消息1", toast() to (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        menu(0, "删除")
        // Deleting removes it from the list, leaving 消息2 first.
        assertEquals("消息2", (adapter.getMessage(0).content as TextContent).text)
        // It also leaves a's IM conversation, with 19 of the 20.
        assertEquals(19, imTexts(a, b).size)
    }

    @Test
    fun withoutFriendshipThreeMessagesGoThenTheBarSaysNoMore() {
        val (b, _) = user("陌生人")
        val (a, _) = user("搭讪者")
        // Only a follows b, so they are not friends.
        auth.followUsers("$b").blockingGet()
        session(a)
        val chat = chat(b)
        say(chat, "在吗")
        // The text is refused with a toast and nothing reaches b.
        assertEquals("无法发送" to emptyList<String>(), toast() to imTexts(b, a))
        for (n in 1..3) {
            sendPicture(chat)
            // Pictures still go, and each is awaited so the count rises one at a time.
            waitFor("picture $n") { imTexts(b, a).size == n }
        }
        // After the third message the input is replaced by the bar.
        assertEquals(View.VISIBLE to View.GONE, chat.csl_forbidden.visibility to chat.csl_chat_layout.visibility)
        assertTrue(texts(chat.csl_forbidden).contains("对方回复前无法继续发送消息"))
        say(chat, "第四条")
        // A fourth text is refused and the count stays at 3.
        assertEquals("无法发送" to 3, toast() to imTexts(b, a).size)
        // opened again, the chat counts what went and shows the bar at once
        assertEquals(View.VISIBLE, chat(b).csl_forbidden.visibility)
    }

    @Test
    fun aTappedPushOpensItsList() {
        user("推送")
        // "comments" and "at" open the same list.
        val screens = mapOf("system" to SystemNotificationActivity::class.java, "likes" to StarVideoNotificationtActivity::class.java,
                "comments" to StarCommentNotification::class.java, "at" to StarCommentNotification::class.java,
                "follow" to privilin.com.peipei.ui.star.FollwersAndFocusActivity::class.java)
        for ((tag, screen) in screens) {
            // setPackage keeps the broadcast to this app; the extra holds the JSON whose tag names
            // the list to open.
            context.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(context.packageName)
                    .putExtra("cn.jpush.android.EXTRA", "{\"tag\":\"notification:$tag\"}"))
            idle()
            // Each broadcast must start the screen mapped to its tag.
            assertEquals(screen.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aCommentWithAnAtMentionRemindsTheMentionedUser() {
        val (friend, tokenFriend) = user("被艾特")
        user("动态主")
        // The moment is posted by 动态主 with one image and no one mentioned.
        auth.postMomentWithAt(mapOf("content" to "艾特我", "status" to "0", "viewer_group" to "3", "imgs" to "moments/a.png"), arrayListOf()).blockingGet()
        val moment = auth.getMyMoments(1).blockingGet().data.data.first { it.content == "艾特我" }.id
        val (me, _) = user("评论人")
        session(me)
        val screen = start(privilin.com.peipei.ui.moments.MomentsActivity::class.java,
                Intent(context, privilin.com.peipei.ui.moments.MomentsActivity::class.java).putExtra("ID", "$moment")) as androidx.fragment.app.FragmentActivity
        // The comment tap has nothing to work on until the moment has loaded.
        waitFor("the moment, which the comment tap needs") { screen.findViewById<TextView>(R.id.intro).text.toString() == "艾特我" }
        screen.findViewById<View>(R.id.iv_comment).performClick()
        idle()
        // The comment sheet is the fragment tagged "missile"; tapping its field opens the input
        // dialog.
        screen.supportFragmentManager.findFragmentByTag("missile")!!.requireView().findViewById<View>(R.id.tv_context).performClick()
        idle()
        val input = ShadowDialog.getLatestDialog()
        // The @ button opens the contact list to pick whom to mention.
        input.findViewById<View>(R.id.tv_at).performClick()
        assertEquals(privilin.com.peipei.ui.contact.ContactListActivity::class.java.name,
                shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
        // the contact list hands the picked friend back on the bus
        cn.finalteam.rxgalleryfinal.rxbus.RxBus.getDefault().post(privilin.com.peipei.ui.contact.ContactEvent(
                privilin.com.peipei.model.contact.Data(privilin.com.peipei.model.blacklist.BlacklisteeProfile("", "", "被艾特", "", friend), false)))
        idle()
        val box = input.findViewById<EditText>(R.id.et_input_message)
        box.append("快来看")
        // The picked nickname is put into the box as a mention.
        assertTrue(box.text.toString().contains("@被艾特"))
        input.findViewById<View>(R.id.tv_send).performClick()
        // The comment is counted on the server before switching users.
        waitFor("the comment, sent with my token") { auth.getMomentComments("$moment", 1).blockingGet().data.total == 1 }
        useToken(tokenFriend)
        // The mention sets the friend's remind flag.
        waitFor("the mention") { auth.getLastReads().blockingGet().data.remind }
        val reminds = start(StarCommentNotification::class.java)
        waitFor("the @ row") { texts(reminds).containsAll(listOf("评论人", "@你的评论")) && texts(reminds).any { it.endsWith("快来看") } }
    }

    // ---- the rules the jobs rest on

    @Test
    fun lastReadsLightAKindUntilReadAndAgainWhenSomethingNewComes() {
        // A new user starts with only the system flag set.
        val (a, _) = user("读者")
        fun reads() = auth.getLastReads().blockingGet().data
        assertEquals(listOf(false, false, false, true), reads().let { listOf(it.like, it.matching, it.remind, it.system_message) })
        // Marking system messages read clears the flag.
        auth.postLastRead("system_message").blockingGet()
        assertFalse(reads().system_message)
        server().notices().add(a, "system", mapOf("title" to "新公告", "content" to "内容"))
        server().notices().add(a, "remind", mapOf("type" to "at", "content" to "@读者"))
        // New notices set their own kind again, while likes stay unread-free.
        assertTrue(reads().system_message && reads().remind && !reads().like)
        val bad = runCatching { auth.postLastRead("nothing").blockingGet() }.exceptionOrNull()!!
        // An unknown kind is refused, and its error body gives the message.
        assertEquals("类型无效", privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil.getErrorMessage(bad))
    }

    @Test
    fun likesGroupPerVideoWithEachLikerOnceAndNoneForMyOwn() {
        val (_, tokenA) = user("作者")
        val first = postVideo("一号")
        val second = postVideo("二号")
        // 作者 likes the first video, a like on the author's own video.
        auth.postStarVideo("$first").blockingGet()
        user("粉丝")
        // 粉丝 likes the first video three times and then the second once.
        auth.postStarVideo("$first").blockingGet()
        auth.postStarVideo("$first").blockingGet()
        auth.postStarVideo("$first").blockingGet()
        auth.postStarVideo("$second").blockingGet()
        useToken(tokenA)
        val likes = auth.getStarsReceived("like", 1).blockingGet().data.data
        // The second video has the newest like, so it comes first.
        assertEquals(listOf(second, first), likes.map { it.id })
        // The author's own like is left out and 粉丝's repeats count once.
        assertEquals(listOf("粉丝"), likes[1].liker_profiles.map { it.nickname })
    }

    @Test
    fun friendsAndCustomerServiceMessageFreelyAndABlockStopsAll() {
        val (b, tokenB) = user("对方")
        val (a, tokenA) = user("自己")
        fun can(id: Int) = auth.checkCanMessage("$id").blockingGet().data.can_message
        auth.followUsers("$b").blockingGet()
        // A one-way follow does not allow messages.
        assertFalse(can(b))
        useToken(tokenB)
        auth.followUsers("$a").blockingGet()
        // Once b follows back, each may message the other.
        assertTrue(can(a))
        useToken(tokenA)
        // Account 47 may be messaged without following.
        assertTrue(can(b) && can(47))
        useToken(tokenB)
        // b's block on a limits a towards b.
        auth.disturbUser("$a").blockingGet()
        useToken(tokenA)
        assertTrue(auth.checkCanMessage("$b").blockingGet().data.is_limited)
        session(a)
        val blocked = chat(b)
        // The chat says at once that messages cannot go and shows the bar.
        assertEquals("无法发送消息" to View.VISIBLE, toast() to blocked.csl_forbidden.visibility)
        val chat = chat(47)
        // Four messages go to 47, one more than the three allowed to a stranger.
        for (n in 1..4) say(chat, "客服$n")
        waitFor("four messages to customer service") { imTexts(47, a).size == 4 }
        assertEquals(View.GONE, chat.csl_forbidden.visibility)
        // An unknown token is refused by the server.
        useToken("expired")
        Robolectric.buildActivity(ChatTestLayoutActivity::class.java, Intent(context, ChatTestLayoutActivity::class.java).putExtra("userId", "$b")).setup()
        // The chat's can-message check then fails with the sign-in error as a toast.
        waitFor("the refusal") { toast() == "未登录或登录已过期" }
    }
}
