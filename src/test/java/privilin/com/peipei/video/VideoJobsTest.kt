/*
 * Runs the video features through their own screens under Robolectric, creating every user, video
 * and comment through the app's API against the test server. user() signs someone in and files
 * their token in tokens. switchTo puts that token back and reloads the profile, so every later API
 * call and screen acts as whoever was switched to last. Helpers such as befriend and video depend
 * on that. Tests tap views, pump the main looper with idle() or idleFor, then wait with waitFor
 * before checking both the screen text and the server's own records.
 */
package privilin.com.peipei.video

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.LocalIm
import cn.jpush.im.android.api.content.TextContent
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.mob.moblink.MobLink
import com.mob.moblink.Scene
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.roomToDownload
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.model.comment.Data
import privilin.com.peipei.model.comment.DataX
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.contact.ContactListActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.ui.report.ReportActivity
import privilin.com.peipei.ui.splash.SplashActivity
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog
import privilin.com.peipei.utils.CustomView.NewVideoCommentDialog
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.SharedPreferenceUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/** Issue 8: the video feed and player, comments, share, report and deep links, run from their screens. */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    /**
     * A getter, so each use calls Network.getPeipeiAuthApi() again instead of holding one instance
     * from construction.
     */
    private val api get() = Network.getPeipeiAuthApi()
    /**
     * Tokens by user id. switchTo throws on an id that never went through user(), because of the
     * non-null assertion.
     */
    private val tokens = HashMap<Int, String>()

    /** Signs a new user in and keeps their profile where the screens read it. */
    private fun user(name: String): Int {
        // signIn leaves the new user's token in preferences, and it is copied into the map before
        // anyone else signs in.
        val id = signIn(name)
        tokens[id] = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)
        return switchTo(id)
    }

    private fun switchTo(id: Int): Int {
        // The token must be stored before getMyProfile runs, so the profile fetched and saved
        // under PREF_USER is this user's and not the previous one's.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", tokens[id]!!, context)
        SharedPreferenceUtils.putUser("PREF_USER", api.getMyProfile().blockingGet().data, context)
        return id
    }

    /**
     * Each follows the other, since a one-way follow leaves the contact list empty, as the last
     * test shows. The helper ends switched to me.
     */
    private fun befriend(me: Int, other: Int) {
        switchTo(me)
        api.followUsers("$other").blockingGet()
        switchTo(other)
        api.followUsers("$me").blockingGet()
        switchTo(me)
    }

    /** The media file of a video: an mp4 of 83.5 s. */
    private val mp4 = ByteBuffer.allocate(36).putInt(36).put("moov".toByteArray()).putInt(28).put("mvhd".toByteArray())
            .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(83500).array()

    /** A public video of the user signed in; with media, its file is in the store. */
    private fun video(title: String, media: Boolean = false): Int {
        // nanoTime keeps each vod id, and so its media key, distinct across videos.
        val vod = "vod${System.nanoTime()}"
        if (media) {
            // With media, the file is written synchronously under videos/<vod>.mp4 before the
            // video record exists.
            OssServiceUtil.getInstance().init("peipei-assets", "http://oss-cn-shanghai.aliyuncs.com")
            OssServiceUtil.oss.putObject(PutObjectRequest("peipei-assets", "videos/$vod.mp4",
                    File.createTempFile("clip", ".mp4").apply { writeBytes(mp4) }.path))
        }
        // viewer_group 3 is the value the report test restores to make the video visible again
        // after setting it to 1.
        val data = api.postVideoWithAt(mapOf("title" to title, "status" to "0", "vod_id" to vod, "cover_image_id" to "c",
                "cover_url" to "covers/$vod.png", "viewer_group" to "3"), arrayListOf()).blockingGet().data as Map<*, *>
        // The reply data is an untyped map whose numeric id arrives as a Double, hence the cast
        // before toInt.
        return (data["id"] as Double).toInt()
    }

    /**
     * An empty parent posts a top-level comment, and a comment id posts a reply. The new comment's
     * id is returned for use as a later parent.
     */
    private fun comment(video: Int, text: String, parent: String = "") =
            api.postComment("$video", text, parent, "", arrayListOf()).blockingGet().data.id

    /**
     * Takes Any, so both real ids and an unknown number such as 99999 are passed as the string
     * VID_ID extra.
     */
    private fun player(id: Any) = start(NewAliVideoPlaerActivity::class.java,
            Intent(context, NewAliVideoPlaerActivity::class.java).putExtra("VID_ID", "$id"))

    /** The signed-in user's app on the video tab. */
    private fun feed(): Pair<MainActivity, View> {
        // setup() carries the activity through create, start and resume. Clicking the parent of
        // the second tab icon selects the video tab, whose fragment is fragments[1].
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.imagesList[1].parent as View).performClick()
        idle()
        return main to main.fragments[1].requireView()
    }

    /**
     * Scrolls and idles first so the holder gets bound. The non-null assertion fails if the
     * position still has no view.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Picks an option of the newest AlertDialog list by index, then idles so its handler runs.
     */
    private fun chooseInLatestDialog(index: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        idle()
    }

    /**
     * Reads the first clip item's text, and throws if nothing was copied.
     */
    private fun clipboard() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** The message the app shows for a refused call. */
    private fun refusal(call: () -> Any) = HttpExceptionMessageBodyUtil.getErrorMessage(runCatching(call).exceptionOrNull())

    /** The activity of the given class among those the given one started. */
    private fun startedOf(activity: Activity, cls: Class<*>): Intent =
            generateSequence { started(activity) }.first { it.component!!.className == cls.name }

    /**
     * Twelve videos by the author make the newest, 片12, the top row, while the viewer's own video
     * must never appear in their feed.
     */
    @Test
    fun theFeedShowsOthersPublicVideosNewestFirstPagesAtTheEndAndLikesAndOpensTheAuthor() {
        val author = user("作者")
        (1..12).forEach { video("片$it") }
        val me = user("刷视频的人")
        video("我自己的")
        val (main, feed) = feed()
        val list = feed.findViewById<RecyclerView>(R.id.rv_tiktok)
        // The first page holds 10 rows even though 13 videos exist.
        waitFor("the first page") { items(feed) == 10 }
        val first = row(list, 0)
        // The "0" is the row's like count before any like.
        assertTrue(texts(first).containsAll(listOf("片12", "作者", "0")))

        // The count changes to "1" at once, before the server answers, and waitFor then confirms
        // the like reached the bookmark list.
        first.findViewById<View>(R.id.iv_star).performClick()
        assertEquals("1", first.findViewById<TextView>(R.id.tv_star).text.toString())
        waitFor("the like") { api.getBookMarkVideo(1).blockingGet().data.data.any { it.title == "片12" } }
        first.findViewById<View>(R.id.sdv_avatar).performClick()
        assertEquals("$author", shadowOf(main).nextStartedActivity.getStringExtra("USERID"))

        // A new video posted after the feed loaded shows up only after a refresh.
        switchTo(author)
        video("片13")
        switchTo(me)
        val pull = feed.findViewById<View>(R.id.swl_video)
        // A pull-to-refresh drag goes from y 100 through 300 to 1200 and is released there, 1100
        // px in all.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 1200f, MotionEvent.ACTION_UP to 1200f)
                .forEach { (action, y) -> pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
        // After the refresh the order is 片13, 片12, 片11, so row 2 is 片11.
        waitFor("the refreshed first page") { texts(row(list, 0)).contains("片13") }
        row(list, 2).findViewById<View>(R.id.iv_star).performClick()
        waitFor("the second like") { api.getBookMarkVideo(1).blockingGet().data.data.any { it.title == "片11" } }

        // Each poll idles the looper for 200 ms so the smooth scroll runs and reaching row 9 can
        // request the second page.
        list.smoothScrollToPosition(9)
        waitFor("the next page") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); items(feed) > 10 }
        // With 13 videos newest first, position 12 is the oldest, 片1.
        assertTrue(texts(row(list, 12)).contains("片1"))
        assertFalse((0 until items(feed)).any { texts(row(list, it)).contains("我自己的") })
        // bound again after the next page, the page keeps the like it sent, and its next tap unlikes
        val liked = row(list, 2)
        assertEquals("1", liked.findViewById<TextView>(R.id.tv_star).text.toString())
        liked.findViewById<View>(R.id.iv_star).performClick()
        assertEquals("0", liked.findViewById<TextView>(R.id.tv_star).text.toString())
        waitFor("the unlike") { api.getBookMarkVideo(1).blockingGet().data.data.none { it.title == "片11" } }
    }

    /**
     * The author is deleted after both screens are already showing the video, so each like goes to
     * a server that refuses it.
     */
    @Test
    fun aLikeTheServerRefusesShowsItsMessageAndUndoesTheStarInTheFeedAndThePlayer() {
        val author = user("注销的作者")
        val id = video("作者已注销")
        val me = user("点赞的人")
        val (_, feed) = feed()
        waitFor("the feed") { items(feed) > 0 }
        val page = row(feed.findViewById(R.id.rv_tiktok), 0)
        val p = player(id)
        waitFor("the player") { texts(p).contains("作者已注销") }
        switchTo(author)
        api.deleteUser().blockingGet()
        switchTo(me)
        // The feed row and the player's decor view use the same ids, so one loop checks both. Each
        // shows "1" at once and drops back to "0" with the server's message.
        for (screen in listOf(page, p.window.decorView)) {
            val star = screen.findViewById<TextView>(R.id.tv_star)
            screen.findViewById<View>(R.id.iv_star).performClick()
            assertEquals("1", star.text.toString())
            waitFor("the refusal") { star.text.toString() == "0" }
            assertEquals("用户不存在", toast())
        }
    }

    @Test
    fun commentsFromTheFeedPostWithAnAtMentionAndAnEmptyOneIsNotSent() {
        val me = user("评论者")
        // befriend ends switched to friend, and the next user() signs in a third person who owns
        // the video and its first comment.
        val friend = user("被提到的")
        befriend(friend, me)
        user("视频主")
        val id = video("评论区")
        comment(id, "第一条")
        switchTo(me)
        val (main, feed) = feed()
        waitFor("the feed") { items(feed) > 0 }
        row(feed.findViewById(R.id.rv_tiktok), 0).findViewById<View>(R.id.iv_message).performClick()
        idle()
        // The comment sheet lives in the video fragment's child fragment manager under the tag
        // "missile".
        val dialog = main.fragments[1].childFragmentManager.findFragmentByTag("missile") as NewVideoCommentDialog
        // The header shows the total in brackets, so "(1)" is the single comment posted above.
        waitFor("the comments") { texts(dialog.requireView()).containsAll(listOf("全部评论(1)", "第一条")) }

        // Sending with an empty input posts nothing, so the server total stays 1.
        dialog.requireView().findViewById<View>(R.id.tv_context).performClick()
        val input = dialog.inputTextMsgDialog
        input.findViewById<View>(R.id.tv_send).performClick()
        assertEquals(1, api.getVideoComments("$id", 1).blockingGet().data.total)

        // The tap only records the started intent, so the test opens the contact list itself.
        input.findViewById<View>(R.id.tv_at).performClick()
        val contacts = start(ContactListActivity::class.java)
        waitFor("my friends") { texts(contacts).contains("被提到的") }
        // Picking the first friend and idling puts "@被提到的 " into the input, so appending gives
        // "@被提到的 快来看".
        contacts.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0).performClick()
        idle()
        input.findViewById<EditText>(R.id.et_input_message).append("快来看")
        input.findViewById<View>(R.id.tv_send).performClick()
        waitFor("the new comment") { texts(dialog.requireView()).contains("全部评论(2)") }
        val posted = api.getVideoComments("$id", 1).blockingGet().data.data.first()
        assertEquals("@被提到的 快来看", posted.content)
        assertEquals(listOf(friend), posted.ats.map { it.to_user_id })
        // The mention reaches the friend as a remind notice of type "at".
        assertEquals("at", server().notices().list(friend, "remind").first()["type"])

        // a reply to a comment, then the plain input: a new comment of its own
        row(dialog.requireView().findViewById(R.id.recyclerViewCommit), 0).performClick()
        // Tapping the top comment row above made this a reply to it, which still raises the header
        // total, to 3.
        input.findViewById<EditText>(R.id.et_input_message).setText("回复一下")
        input.findViewById<View>(R.id.tv_send).performClick()
        waitFor("the reply") { texts(dialog.requireView()).contains("全部评论(3)") }
        // Tapping the plain input again clears the reply target, so this comment is top-level and
        // becomes the newest first entry.
        dialog.requireView().findViewById<View>(R.id.tv_context).performClick()
        input.findViewById<EditText>(R.id.et_input_message).setText("另起一条")
        input.findViewById<View>(R.id.tv_send).performClick()
        waitFor("the new comment") { texts(dialog.requireView()).contains("全部评论(4)") }
        assertEquals("另起一条", api.getVideoComments("$id", 1).blockingGet().data.data.first().content)
    }

    @Test
    fun thePlayerPlaysByIdPausesLikesOpensTheAuthorAndAnUnknownIdShowsTheMessageAndCloses() {
        val author = user("放映员")
        // media = true puts the clip in the store so the player has something to play.
        val id = video("海边日落", media = true)
        user("观众")
        val p = player(id)
        // The cover is hidden only once playback has started.
        waitFor("the video playing") { p.findViewById<View>(R.id.sdv_cover).visibility == View.GONE }
        assertTrue(texts(p).containsAll(listOf("海边日落", "放映员")))
        assertEquals(View.GONE, p.findViewById<View>(R.id.iv_play).visibility)
        // The seekbar counts whole seconds, so after 3 s of looper time the progress is 3.
        assertEquals(83, p.findViewById<SeekBar>(R.id.seekbar).max)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3, p.findViewById<SeekBar>(R.id.seekbar).progress)

        // A tap on the video pauses it: the play icon shows and progress stays at 3 through
        // another 3 s. A second tap resumes.
        p.findViewById<View>(R.id.fl_video).performClick()
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.iv_play).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3, p.findViewById<SeekBar>(R.id.seekbar).progress)
        p.findViewById<View>(R.id.fl_video).performClick()
        assertEquals(View.GONE, p.findViewById<View>(R.id.iv_play).visibility)

        // Each tap shows its count at once. waitFor then confirms the server's like_count and
        // liked flag follow.
        p.findViewById<View>(R.id.iv_star).performClick()
        assertEquals("1", p.findViewById<TextView>(R.id.tv_star).text.toString())
        waitFor("the like") { api.getVideoInfo("$id").blockingGet().data.like_count == 1 }
        p.findViewById<View>(R.id.iv_star).performClick()
        assertEquals("0", p.findViewById<TextView>(R.id.tv_star).text.toString())
        waitFor("the unlike") { !api.getVideoInfo("$id").blockingGet().data.liked }

        p.findViewById<View>(R.id.sdv_avatar).performClick()
        assertEquals("$author", started(p)!!.getStringExtra("USERID"))

        // 99999 is an id no video in this test has, so the player shows the missing-video message
        // and then closes itself.
        val unknown = player(99999)
        waitFor("the message") { toast() == "视频不存在" }
        // the comments' error can toast the same message before the video's error, which closes it a second later
        waitFor("the close") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); unknown.isFinishing }
    }

    @Test
    fun thePlayerPagesRepliesRepliesLikesAndTakesAnAtMentionFromTheContactList() {
        val me = user("回复者")
        val friend = user("朋友")
        befriend(friend, me)
        val id = video("长评论")
        // One top-level comment with six replies gives seven comments in all. The list starts with
        // two rows, the comment and a row that opens its replies.
        val top = comment(id, "楼主")
        (1..6).forEach { comment(id, "回复$it", top) }
        switchTo(me)
        val p = player(id)
        val list = p.findViewById<RecyclerView>(R.id.recycler_view)
        p.findViewById<View>(R.id.iv_message).performClick()
        // Two rows are the top comment and its expander.
        waitFor("the comments") { texts(p).contains("全部评论(7)") && items(list) == 2 }

        // The first expansion shows five replies, so 1 + 5 + 1 expander = 7 rows.
        row(list, 1).performClick()
        waitFor("five replies") { items(list) == 7 }
        // Opening the rest adds the sixth reply, with the last row turning into the collapse row,
        // 8 in all. Tapping it goes back to 2.
        row(list, 6).performClick()
        waitFor("the last reply") { items(list) == 8 && texts(row(list, 7)).contains("── 收起") }
        row(list, 7).performClick()
        waitFor("replies collapsed") { items(list) == 2 }

        row(list, 0).findViewById<View>(R.id.iv_star).performClick()
        // The comment's like count shows "1" before the server confirms it.
        assertEquals("1", row(list, 0).findViewById<TextView>(R.id.tv_star_count).text.toString())
        waitFor("the comment like") { api.getVideoComments("$id", 1).blockingGet().data.data[0].likers_count == 1 }

        // Tapping the top comment makes the next send a reply to it.
        row(list, 0).performClick()
        p.findViewById<View>(R.id.tv_at).performClick()
        // The mention button starts the contact list for a result. The test starts that intent
        // itself and, after the pick, hands the list's result code and intent back to the player.
        val pick = shadowOf(p).nextStartedActivityForResult
        val contacts = start(ContactListActivity::class.java, pick.intent)
        waitFor("my friends") { texts(contacts).contains("朋友") }
        contacts.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0).performClick()
        shadowOf(p).receiveResult(pick.intent, shadowOf(contacts).resultCode, shadowOf(contacts).resultIntent)
        p.findViewById<EditText>(R.id.et_context).append("同意")
        p.findViewById<View>(R.id.tv_send_comment).performClick()
        // The reply lands at item[1], right under its top comment, as a DataX.
        waitFor("the reply") { texts(p).contains("全部评论(8)") && p.item[1] is DataX }
        val reply = api.getChildComment(top, 2).blockingGet().data.data.last()
        assertEquals("@朋友 同意" to listOf(friend), reply.content to reply.ats.map { it.to_user_id })
    }

    /**
     * Newest first, the list is 别人写的, its reply expander, then 我写的, three rows.
     */
    @Test
    fun aLongPressCopiesDeletesOnesOwnCommentAndReportsAnothers() {
        val me = user("删评论的")
        val id = video("我的视频")
        comment(id, "我写的")
        user("路人")
        val other = comment(id, "别人写的")
        comment(id, "路人的回复", other)
        switchTo(me)
        val p = player(id)
        val list = p.findViewById<RecyclerView>(R.id.recycler_view)
        p.findViewById<View>(R.id.iv_message).performClick()
        waitFor("the comments") { items(list) == 3 }

        row(list, 0).performLongClick()
        // A long press on someone else's comment offers two options, and option 1 opens the
        // abuse-type screen for that comment's id.
        assertEquals(2, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
        chooseInLatestDialog(1)
        val report = shadowOf(p).nextStartedActivity
        assertEquals(AbuseTypeActivity::class.java.name to other, report.component!!.className to report.getStringExtra("ABUSE_FOR_WHAT_ID"))

        // Option 0 on one's own comment copies its text.
        row(list, 2).performLongClick()
        chooseInLatestDialog(0)
        assertEquals("我写的", clipboard())
        // the reply opened above my comment moves its row down without binding it again
        row(list, 1).performClick()
        // Opening the one reply adds a row above, so my comment moves from row 2 to row 3, where
        // option 1 deletes it.
        waitFor("the reply") { items(list) == 4 }
        row(list, 3).performLongClick()
        chooseInLatestDialog(1)
        waitFor("the deletion") { items(list) == 3 }
        assertFalse(p.item.any { it is Data && it.content == "我写的" })
        // The server keeps only the other user's top-level comment.
        assertEquals(listOf("别人写的"), api.getVideoComments("$id", 1).blockingGet().data.data.map { it.content })
    }

    @Test
    fun aReportTakesATypeAndPicturesAndWithoutAPictureSaysSo() {
        val author = user("被举报的作者")
        val id = video("被举报")
        val me = user("举报人")
        // The type list needs both what is reported and its id. The choice then carries them on to
        // ReportActivity.
        val types = start(AbuseTypeActivity::class.java, Intent(context, AbuseTypeActivity::class.java)
                .putExtra("ABUSE_FOR_WHAT", "video").putExtra("ABUSE_FOR_WHAT_ID", "$id"))
        waitFor("the abuse types") { texts(types).contains("垃圾广告") }
        // The fourth row, position 3, is the type the server later records as abuse_type_id 4.
        row(types.findViewById(R.id.rv_abuse), 3).performClick()
        val report = start(ReportActivity::class.java, shadowOf(types).nextStartedActivity)
        assertTrue(texts(report).contains("垃圾广告"))
        // Confirming with no picture only shows the message and sends nothing.
        report.findViewById<View>(R.id.tv_confrim).performClick()
        assertEquals("请上传至少一张图片", toast())
        // the gallery the report screen looks the pictures up in holds none of them
        shadowOf(context.contentResolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, object : BaseCursor() {
            // An empty cursor for the images collection, so no gallery query finds a row.
            override fun moveToFirst() = false
            override fun isAfterLast() = true
            override fun close() {}
            override fun deactivate() {}
        })

        // Each tap on the add cell starts a picker, and the test answers with a file Uri. The
        // bytes 1, 2, 0 and 1, 2, 1 keep the two pictures different, so the server gets two
        // distinct images.
        repeat(2) {
            report.findViewById<RecyclerView>(R.id.rv_pic).findViewById<View>(R.id.csl_itemview).performClick()
            val picture = File.createTempFile("shot$it", ".png").apply { writeBytes(byteArrayOf(1, 2, it.toByte())) }
            shadowOf(report).receiveResult(shadowOf(report).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            idle()
        }
        report.findViewById<EditText>(R.id.et_report).setText("广告刷屏")
        // while the author has made the video private, the report is refused; then it goes through
        fun visibleTo(group: String) = switchTo(author).also { api.postDraftVideo("$id", mapOf("viewer_group" to group)).blockingGet() }.also { switchTo(me) }
        // With viewer group 1 the server refuses the report as a missing video, and no "missile"
        // fragment is left open afterwards.
        visibleTo("1")
        report.findViewById<View>(R.id.tv_confrim).performClick()
        waitFor("the refusal") { toast() == "视频不存在" }
        assertNull(report.supportFragmentManager.findFragmentByTag("missile"))
        visibleTo("3")
        report.findViewById<View>(R.id.tv_confrim).performClick()
        waitFor("the report") { toast() == "举报成功" }
        val sent = server().videos().reports().last()
        // The saved report holds what the screen collected, the type, video id, abuse type and
        // text.
        assertEquals(listOf("video", id, 4, "广告刷屏"), listOf(sent["type"], sent["id"], sent["abuse_type_id"], sent["description"]))
        assertEquals(2, (sent["imgs"] as List<*>).toSet().size)
    }

    @Test
    fun theShareSheetForwardsToAFriendCopiesTheLinkAndDownloadsTheVideo() {
        val me = user("分享者")
        val friend = user("好友甲")
        befriend(me, friend)
        user("拍摄者")
        val id = video("值得分享", media = true)
        // A video with no file in the store, used to make the download fail.
        val missing = video("没有文件")
        switchTo(me)
        // Opens the player, waits until the author's name shows, taps share and returns the sheet
        // found under the tag "missile".
        fun sheet(video: Int): HomeBottomSheethomeShareDialog {
            val p = player(video)
            waitFor("the video") { texts(p).contains("拍摄者") }
            p.findViewById<View>(R.id.iv_share).performClick()
            idle()
            return p.supportFragmentManager.findFragmentByTag("missile") as HomeBottomSheethomeShareDialog
        }

        val none = sheet(missing)
        waitFor("my friends") { texts(none.requireView()).contains("好友甲") }
        // The WeChat button answers with the share-failed message.
        none.requireView().findViewById<View>(R.id.sdv_user2).performClick()
        none.requireView().findViewById<View>(R.id.sdv_wechat).performClick()
        waitFor("the share stand-in's answer") { toast() == "分享失败" }
        none.requireView().findViewById<View>(R.id.iv_copylink).performClick()
        assertEquals("复制成功", toast())
        // The copied link is the play URL built from the video's vod id.
        assertTrue(clipboard().matches(Regex("http://localhost:\\d+/play/vod\\d+\\.mp4")))
        roomToDownload()
        none.requireView().findViewById<View>(R.id.iv_download).performClick()
        // The missing file makes the download queue log an ERROR line, and no completion message
        // replaces the copy toast.
        waitFor("the failed download") { ShadowLog.getLogsForTag("QueueListener").any { it.msg.endsWith(": ERROR") } }
        assertEquals("复制成功", toast())

        val share = sheet(id)
        waitFor("my friends") { texts(share.requireView()).contains("好友甲") }
        val album = ByteArrayOutputStream()
        // The saved video is written to the first MediaStore video entry, so registering a stream
        // for that Uri captures the bytes.
        shadowOf(context.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/1"), album)
        share.requireView().findViewById<View>(R.id.iv_download).performClick()
        waitFor("the download") { toast() == "下载完成" }
        assertArrayEquals(mp4, album.toByteArray())
        // Tapping the friend's avatar opens the chat screen and sends them a text message with the
        // title. The server counts one forward.
        share.requireView().findViewById<View>(R.id.sdv_user1).performClick()
        assertEquals(ChatTestLayoutActivity::class.java.name, started(share.requireActivity())!!.component!!.className)
        waitFor("the forward") { LocalIm.conversation("user_$friend", "user_$me", false)?.latestMessage != null }
        val forwarded = LocalIm.conversation("user_$friend", "user_$me", false)!!.latestMessage.content as TextContent
        assertTrue(forwarded.text.contains("值得分享"))
        assertEquals(1, api.getVideoInfo("$id").blockingGet().data.forward_count)
    }

    @Test
    fun aGiftFromTheFeedAndThePlayerTakesItsPriceShowsTheBannerAndWithoutPointsTheServersMessage() {
        val author = user("收礼的")
        val id = video("礼物视频")
        val me = user("送礼的")
        val (main, feed) = feed()
        waitFor("the feed") { items(feed) > 0 }
        val page = row(feed.findViewById(R.id.rv_tiktok), 0)
        // Opens the gift sheet from the given screen, waits for its four gifts, picks the third
        // and sends it. The sheet is returned so a caller can dismiss it.
        fun give(screen: View, sheets: FragmentManager): GiftBottomSheetDialog {
            screen.findViewById<View>(R.id.iv_gift).performClick()
            idle()
            val sheet = sheets.fragments.last() as GiftBottomSheetDialog
            waitFor("the gifts") { items(sheet.requireView()) == 4 }
            row(sheet.requireView().findViewById(R.id.rv_gift), 2).performClick()
            sheet.requireView().findViewById<View>(R.id.tv_send_gift).performClick()
            return sheet
        }
        // A new user has no points, so the server's message shows and the sheet is dismissed
        // before the next try.
        give(page, main.fragments[1].childFragmentManager).also { waitFor("the refusal") { toast() == "积分不足，请先充值" } }.dismiss()

        // A 1000-point order is marked paid in the server's wallet, and the follow-up call with
        // its id lets the balance take it.
        val order = api.getPliPayParams("1000", "alipay").blockingGet().data.transaction
        server().wallet().orders(me).single().paid = true
        api.getWePayParams("${order.id}").blockingGet()
        give(page, main.fragments[1].childFragmentManager)
        waitFor("the banner") { page.findViewById<View>(R.id.csl_send_gift).visibility == View.VISIBLE }
        // The third gift costs 500 and gives 60 reputation, so the balance goes 1000 to 500 here
        // and 0 after the player's gift, and the author's reputation goes 60 then 120.
        assertTrue(texts(page.findViewById<View>(R.id.csl_send_gift)).containsAll(listOf("人气+60", "扣分+500")))
        assertEquals("500", api.getWalletInfo().blockingGet().data.balance)
        assertEquals(60, server().accounts().user(author).reputation)

        val p = player(id)
        waitFor("the player") { texts(p).contains("礼物视频") }
        // The player's sheet is in the activity's own fragment manager, not a fragment's child
        // manager.
        give(p.window.decorView, p.supportFragmentManager)
        waitFor("the player's banner") { p.findViewById<View>(R.id.csl_send_gift).visibility == View.VISIBLE }
        assertEquals("0", api.getWalletInfo().blockingGet().data.balance)
        assertEquals(120, server().accounts().user(author).reputation)
    }

    @Test
    fun deepLinksOpenTheVideoInThePlayerAndTheProfile() {
        val author = user("被分享的")
        val id = video("链接里的视频")
        // Builds a deep link for a scene path and one parameter. The URL is set in onResult, and
        // stays empty if onError fires instead.
        fun link(path: String, key: String, value: Int): Intent {
            var url = ""
            MobLink.getMobID(Scene().apply { this.path = path; params = hashMapOf<String, Any>(key to "$value") },
                    object : com.mob.moblink.ActionListener<String> {
                        override fun onResult(id: String) { url = "https://links.example/$id" }
                        override fun onError(e: Throwable) {}
                    })
            return Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // The splash screen handles the link and starts the player, and startedOf scans what it
        // started to pick that intent.
        val opened = startedOf(start(SplashActivity::class.java, link("/video_list_page", "video_id", id)), NewAliVideoPlaerActivity::class.java)
        val p = start(NewAliVideoPlaerActivity::class.java, opened)
        waitFor("the linked video") { texts(p).contains("链接里的视频") }

        val profile = startedOf(start(SplashActivity::class.java, link("/mine_info_page", "user_id", author)), OtherUserProfileActivity::class.java)
        assertEquals("$author", start(OtherUserProfileActivity::class.java, profile).intent.getStringExtra("USERID"))
    }

    @Test
    fun commentRulesPagingRepliesDeletionLikesNoticesAndFriends() {
        val author = user("规则作者")
        val id = video("规则")
        val fan = user("规则粉丝")
        // Eleven top-level comments, a reply to the first and a reply to that reply make 13
        // comments.
        val first = comment(id, "评论1")
        (2..11).forEach { comment(id, "评论$it") }
        val reply = comment(id, "回复", first)
        comment(id, "楼中楼", reply)
        val page1 = api.getVideoComments("$id", 1).blockingGet().data
        // Pages hold 10, newest first, so page 1 starts at 评论11 and page 2 holds only 评论1.
        assertEquals(listOf(10, 13, "评论11"), listOf(page1.data.size, page1.total, page1.data[0].content))
        assertEquals(listOf("评论1"), api.getVideoComments("$id", 2).blockingGet().data.data.map { it.content })
        // Both the reply and the nested reply are listed as children of the first comment.
        assertEquals(listOf("回复", "楼中楼"), api.getChildComment(first, 1).blockingGet().data.data.map { it.content })
        assertEquals(13, api.getVideoInfo("$id").blockingGet().data.comment_count)
        assertEquals("评论内容不能为空", refusal { api.postComment("$id", "  ", "", "", null).blockingGet() })
        // Only the 11 top-level comments notify the author with type comment, not the two replies.
        assertEquals(11, server().notices().list(author, "remind").count { it["type"] == "comment" })

        api.postStarVideo("$id").blockingGet()
        assertEquals("video", server().notices().list(author, "like").first()["type"])
        switchTo(author)
        // Liking a comment toggles: the first call sets its count to 1 and notifies its writer,
        // and the second sets it back to 0.
        api.postStarComment(first).blockingGet()
        assertEquals(1, api.getVideoComments("$id", 2).blockingGet().data.data[0].likers_count)
        assertEquals("comment", server().notices().list(fan, "like").first()["type"])
        api.postStarComment(first).blockingGet()
        assertEquals(0, api.getVideoComments("$id", 2).blockingGet().data.data[0].likers_count)
        // The video's author still cannot delete someone else's comment.
        assertEquals("只能删除自己的评论", refusal { api.deleteComment(first).blockingGet() })

        // One-way following leaves the contact list empty, and the author appears only once the
        // fan follows back.
        api.followUsers("$fan").blockingGet()
        assertTrue(api.getMyContactList(1).blockingGet().data.data.isEmpty())
        switchTo(fan)
        api.followUsers("$author").blockingGet()
        assertEquals(listOf(author), api.getMyContactList(1).blockingGet().data.data.map { it.friend_user_profile.user_id })
        // Deleting the first comment removes its two replies too, so the total goes from 13 to 10
        // and page 2 is empty.
        api.deleteComment(first).blockingGet()
        assertEquals(10, api.getVideoComments("$id", 1).blockingGet().data.total)
        assertNull(api.getVideoComments("$id", 2).blockingGet().data.data.firstOrNull())
    }
}
