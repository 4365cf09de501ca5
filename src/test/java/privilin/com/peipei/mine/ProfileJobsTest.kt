/*
 * Robolectric tests drive the app's profile screens against the test server from TestSupport: my
 * page on the main screen's fifth tab, another user's page, profile editing, album, tags, follows,
 * voice clips, game cards and videos. Each test signs in one or more accounts, seeds server state
 * through the authenticated API, then taps real views and waits until the server's account records
 * or the screen show the expected result. The private helpers open started activities from their
 * intents, answer picture pickers with temporary files, and search dialogs for their inner pickers
 * and editors. Order matters: the account that signed in or was acted as last is the one whose API
 * calls seed the data.
 */
package privilin.com.peipei.mine

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State.END
import org.robolectric.shadows.util.DataSource
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.actAs
import privilin.com.peipei.TestSupport.befriend
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.lastMessage
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.addTag.AddTagActivity
import privilin.com.peipei.ui.addTag.EditTagActivity
import privilin.com.peipei.ui.blacklist.BlackListActivity
import privilin.com.peipei.ui.mine.ContentChangeActivity
import privilin.com.peipei.ui.mine.profile.ChangeProfileActivity
import privilin.com.peipei.ui.mine.videos.NewMineFragment
import privilin.com.peipei.ui.mine.videos.NewOtherUserFragment
import privilin.com.peipei.ui.profile.MultiplePhotoViewActivity
import privilin.com.peipei.ui.profile.OtherUserActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.star.FollwersAndFocusActivity
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

/** Issue 10: my page and other users' pages, profile editing, follows, tags and photos. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * The custom getter calls Network.getPeipeiAuthApi() again on every use instead of caching one
     * instance when the test object is built.
     */
    private val api get() = Network.getPeipeiAuthApi()
    private val accounts get() = server().accounts()

    /** The app's main screen on the "mine" tab; returns its controller and the page. */
    private fun minePage(): Pair<ActivityController<MainActivity>, View> {
        // setup() runs the activity through create, start and resume, so its fragments and views
        // exist before the tab is clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        (main.get().imagesList[4].parent as View).performClick()
        idle()
        // requireView() throws IllegalStateException if the selected fragment has no view yet.
        return main to main.get().fragments[4].requireView()
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // The !! fails the test with a NullPointerException if the screen started nothing.
        val intent = started(from)!!
        // Checking the target class first makes a wrong navigation fail here instead of inside a
        // later findViewById.
        assertEquals(cls.name, intent.component!!.className)
        // The new activity is built from the very intent that was started, so every extra the
        // caller put in reaches it.
        return Robolectric.buildActivity(cls, intent).setup().also { idle() }
    }

    /**
     * findViewById yields null for an id missing from this tree, so reading text then throws
     * instead of returning an empty string.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Answers the picker the screen started last with a picture file. */
    private fun pick(activity: Activity, bytes: ByteArray) {
        // The nanoTime suffix gives each pick its own file, so two picks in one test never
        // overwrite each other's bytes.
        val file = File(context.cacheDir, "pick${System.nanoTime()}.png").apply { writeBytes(bytes) }
        // This consumes the pending start-for-result request; if the screen started none, request
        // is null and the next line throws.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The result is delivered under the request's own code, carrying RESULT_OK and a file Uri
        // as data, as a gallery would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * If no dialog has been shown yet, getLatestDialog() returns null and this throws.
     */
    private fun latestDialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Depth-first search that returns the first view of the given class, testing the root before
     * its children and the children in index order; for a dialog whose content is a FrameLayout
     * wrapping a NumberPicker, it returns the NumberPicker.
     */
    private fun <T : View> find(root: View, cls: Class<T>): T = when {
        // The root is tested before its children, so a picker that is itself a ViewGroup is
        // returned as a whole rather than searched into.
        cls.isInstance(root) -> cls.cast(root)!!
        // A subtree without a match throws, runCatching turns that into null, and the lazy
        // sequence stops at the first hit; if no child matches, first() throws
        // NoSuchElementException to the caller.
        root is android.view.ViewGroup -> (0 until root.childCount).asSequence()
                .mapNotNull { runCatching { find(root.getChildAt(it), cls) }.getOrNull() }.first()
        else -> throw NoSuchElementException(cls.name)
    }


    @Test
    fun myPageShowsWhatTheServerHolds() {
        // signIn returns the new account's id, which later calls pass as a string.
        val me = signIn("页主")
        api.changeProfile(mapOf("signature" to "爱打游戏")).blockingGet()
        api.addTag("上分").blockingGet()
        api.postImages("albums/p1.png").blockingGet()
        // A second account follows me, so my follower count should read 1 and my following count
        // 0.
        actAs(signIn("粉丝甲"))
        api.followUsers("$me").blockingGet()
        actAs(me)

        val (_, page) = minePage()
        // The chip with spaces around the plus sign is the add-tag chip, which shows after the
        // real tags.
        waitFor("my page") { texts(page).containsAll(listOf("页主", "爱打游戏", "上分", "  +  ")) }
        assertEquals(listOf("1", "0", "LV0"), listOf(text(page, R.id.tv_follower_count), text(page, R.id.tv_follow_count), text(page, R.id.tv_rules)))
        val banner = page.findViewById<View>(R.id.banner_video) as android.view.ViewGroup
        // The banner's first child is its ViewPager; one page matches the single album picture
        // posted above.
        waitFor("the album banner") { (banner.getChildAt(0) as ViewPager).adapter?.count == 1 }
        assertEquals(listOf("资料", "配对", "视圈", "动态"), page.findViewById<TabLayout>(R.id.tbl_mine).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } })
    }

    @Test
    fun changingMyAvatarUploadsThePictureAndSavesIt() {
        val me = signIn("换头像")
        val (main, page) = minePage()
        // Advancing the main looper clock by one second lets delayed work the page posted at start
        // run before the avatar is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        page.findViewById<View>(R.id.sdv_avatar).performClick()
        idle()
        pick(main.get(), byteArrayOf(7, 7, 7))
        // Both conditions are needed: the avatar key is saved on the server and the success toast
        // has appeared.
        waitFor("the new avatar") { accounts.user(me).avatar.isNotEmpty() && toast() == "修改成功" }
        // The account's avatar field holds an object key in the peipei-assets bucket, and the
        // stored bytes must equal the picked ones.
        assertTrue(server().`object`("peipei-assets", accounts.user(me).avatar)!!.contentEquals(byteArrayOf(7, 7, 7)))
    }

    @Test
    fun picturesUploadedInTheSameSecondKeepTheirOwnKeys() {
        val me = signIn("同秒")
        val edit = start(ChangeProfileActivity::class.java)
        val grid = edit.findViewById<RecyclerView>(R.id.rv_picture)
        // two album pictures, one right after the other: the server holds both
        for (b in 1..2) {
            // Before pick b the grid holds b - 1 photos plus the add tile, so it has b children
            // and the add tile is child b - 1.
            waitFor("the add tile") { grid.childCount == b }
            grid.getChildAt(b - 1).performClick()
            pick(edit, byteArrayOf(b.toByte()))
        }
        waitFor("both photos") { api.getMyAlbums().blockingGet().data.size == 2 }
        // Each URL is cut after ".com/" to get its object key; reading the first stored byte of
        // each and sorting gives [1, 2] only if both uploads landed under different keys.
        assertEquals(listOf(1, 2), api.getMyAlbums().blockingGet().data.map { server().`object`("peipei-assets", it.url.substringAfter(".com/"))!![0].toInt() }.sorted())
        // the avatar uploads of my page and of a profile page: each key keeps its folder and its own name
        val (main, _) = minePage()
        val theirs = start(OtherUserProfileActivity::class.java, Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$me"))
        // Both fragments' createUploadImageTask are taken as function references, so each key()
        // call below asks that fragment for a fresh key.
        for (key in listOf((main.get().fragments[4] as NewMineFragment)::createUploadImageTask,
                theirs.supportFragmentManager.fragments.filterIsInstance<NewOtherUserFragment>()[0]::createUploadImageTask)) {
            // Two calls put into a set give two entries only if the keys differ; counting those
            // under abuse_reports/ checks the folder as well.
            assertEquals(2, setOf(key(), key()).count { it.startsWith("abuse_reports/") })
        }
    }

    @Test
    fun aVoiceClipPlaysAloneAndEndsWithItsPage() {
        // players act as a phone's do: a call on a released one throws
        val players = mutableListOf<MediaPlayer>()
        // Every created player is recorded in creation order, so players[0] is the first ever made
        // and players[2] the first made on the second page.
        ShadowMediaPlayer.setCreateListener { p, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE; players += p }
        val me = signIn("有声")
        api.changeProfile(mapOf("voice" to "audio/v.mp3", "voice_duration" to "3")).blockingGet()
        // The voice URL is registered as a 3000 ms clip that takes 500 ms to prepare, so a second
        // tap can arrive before preparation ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.getMyProfile().blockingGet().data.voice_url), ShadowMediaPlayer.MediaInfo(3000, 500))
        fun tap(page: View) { page.findViewById<View>(R.id.csl_voice).performClick(); idle() }

        // my page: a second tap while the first clip prepares releases its player; leaving the page
        // at once releases the second, and the page's delayed set-up finds it gone
        val (main, page) = minePage()
        waitFor("my voice") { page.findViewById<View>(R.id.csl_voice).visibility == View.VISIBLE }
        tap(page); tap(page)
        // The second tap arrived during the 500 ms preparation, so the first player is already
        // ended.
        assertEquals(END, shadowOf(players[0]).state)
        main.pause().stop().destroy()
        // One second covers the 500 ms preparation delay, so the page's delayed set-up runs after
        // the destroy.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Comparing the whole list also proves that exactly two players were made on my page.
        assertEquals(listOf(END, END), players.map { shadowOf(it).state })

        // another user's page: the same, then a clip played to its end, and the page closes
        val theirs = Robolectric.buildActivity(OtherUserProfileActivity::class.java,
                Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$me")).setup()
        val view = theirs.get().window.decorView
        waitFor("their voice") { view.findViewById<View>(R.id.csl_voice).visibility == View.VISIBLE }
        tap(view); tap(view)
        // players[2] is the first player made on the other user's page.
        assertEquals(END, shadowOf(players[2]).state)
        // Four seconds exceed the 500 ms preparation plus the 3000 ms clip, so the second clip
        // plays to its end before the page closes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        theirs.pause().stop().destroy()
        // All four players, two per page, end in END.
        assertEquals(4, players.count { shadowOf(it).state == END })
    }

    @Test
    fun editingMyProfileSavesEachFieldAndRefusesAnEmptyNickname() {
        val me = signIn("旧名")
        val (main, page) = minePage()
        page.findViewById<View>(R.id.iv_edit2).performClick()
        val edit = open(main.get(), ChangeProfileActivity::class.java).get()
        // The waitFor returns only once the profile from the server has filled in the nickname
        // row.
        waitFor("the profile") { text(edit.window.decorView, R.id.tv_nickname) == "旧名" }

        // signature, then nickname: the nickname screen is not pre-filled with the signature
        edit.findViewById<View>(R.id.fl_autograph).performClick()
        val signature = open(edit, ContentChangeActivity::class.java).get()
        signature.findViewById<EditText>(R.id.et_input).setText("新签名")
        signature.findViewById<View>(R.id.fl_confirm).performClick()
        waitFor("the signature") { accounts.user(me).signature == "新签名" }
        edit.findViewById<View>(R.id.fl_nick_name).performClick()
        val nickname = open(edit, ContentChangeActivity::class.java).get()
        // The nickname screen starts with the current nickname, not with the signature typed on
        // the previous screen.
        assertEquals("旧名", nickname.findViewById<EditText>(R.id.et_input).text.toString())
        nickname.findViewById<EditText>(R.id.et_input).setText("")
        nickname.findViewById<View>(R.id.fl_confirm).performClick()
        // An empty input only shows a toast; the screen stays open, so the same editor is reused
        // for the next try.
        assertEquals("内容不能为空", toast())
        nickname.findViewById<EditText>(R.id.et_input).setText("新名")
        nickname.findViewById<View>(R.id.fl_confirm).performClick()
        // Waiting for isFinishing as well checks that a successful save closes the screen.
        waitFor("the nickname") { accounts.user(me).nickname == "新名" && nickname.isFinishing }

        // gender: 男 is index 1; birthday and its constellation
        edit.findViewById<View>(R.id.fl_gender).performClick()
        // The gender dialog's NumberPicker is found by type; the comment above gives index 1 as
        // male, which the server stores as "1".
        find(latestDialogView(), NumberPicker::class.java).value = 1
        latestDialogView().findViewById<View>(R.id.tv_finish).performClick()
        edit.findViewById<View>(R.id.fl_birth).performClick()
        // DatePicker months are zero-based, so Calendar.MARCH with day 25 is 25 March 1990.
        find(latestDialogView(), DatePicker::class.java).updateDate(1990, Calendar.MARCH, 25)
        latestDialogView().findViewById<View>(R.id.tv_finish).performClick()
        // The server must receive the date as yyyy-MM-dd and the constellation the app works out
        // for 25 March.
        waitFor("gender and birthday") { accounts.user(me).let { it.gender == "1" && it.dateOfBirth == "1990-03-25" && it.sign == "白羊座" } }

        // city: the chooser answers with result code 1001
        edit.findViewById<View>(R.id.fl_area).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        // The city chooser's result is faked with code 1001 instead of RESULT_OK, carrying the
        // city name and its location id as extras.
        shadowOf(edit).receiveResult(request.intent, 1001, Intent().putExtra("LOCATION", "上海").putExtra("LOCATION_ID", "CN101020100"))
        waitFor("the city") { accounts.user(me).location == "上海" }

        // Pausing and resuming the main screen makes my page reload; page is still the same view
        // object, so its texts can be checked again.
        main.pause().resume()
        waitFor("my page again") { texts(page).containsAll(listOf("新名", "新签名")) }
    }

    @Test
    fun myAlbumTakesUpToSixPicturesShowsOneLargeAndDeletesOne() {
        signIn("相册")
        // Five album pictures leave room for exactly one more under the six-picture limit.
        repeat(5) { api.postImages("albums/a$it.png").blockingGet() }
        val edit = start(ChangeProfileActivity::class.java)
        val grid = edit.findViewById<RecyclerView>(R.id.rv_picture)
        // Five photos plus the add tile give six items, and childCount 6 shows that all six are
        // laid out.
        waitFor("five photos and the add tile") { grid.adapter!!.itemCount == 6 && grid.childCount == 6 }
        // Child 5 is the add tile while fewer than six photos exist.
        grid.getChildAt(5).performClick()
        pick(edit, byteArrayOf(1, 2))
        // six photos: no add tile any more
        waitFor("the sixth photo") { grid.adapter!!.itemCount == 6 && grid.childCount == 6 && grid.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.sdv_album) != null }

        grid.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val large = started(edit)!!
        assertEquals(MultiplePhotoViewActivity::class.java.name, large.component!!.className)
        // Only the tapped photo is passed to the full-screen viewer, not the whole album.
        assertEquals(1, large.getStringArrayListExtra("MULTIPLE_PHOTO_URI")!!.size)

        grid.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        waitFor("the deletion") { api.getMyAlbums().blockingGet().data.size == 5 }
        // Back to five photos, the sixth child again lacks sdv_album, which shows the add tile has
        // returned.
        waitFor("the add tile back") { grid.adapter!!.itemCount == 6 && grid.childCount == 6 && grid.getChildAt(5).findViewById<View>(R.id.sdv_album) == null }
    }

    @Test
    fun tagsComeFromTrendingOrAreTypedAndDeleteAfterConfirming() {
        // Another account adds a tag first, so it shows up in the trending list.
        actAs(signIn("别人")); api.addTag("开黑").blockingGet()
        val me = signIn("标签")
        val (main, page) = minePage()
        waitFor("the add chip") { texts(page).contains("  +  ") }
        val chips = page.findViewById<android.view.ViewGroup>(R.id.rv_tags)
        // The add chip is the last child of the tag row.
        chips.getChildAt(chips.childCount - 1).performClick()
        val add = open(main.get(), AddTagActivity::class.java).get()
        val hot = add.findViewById<android.view.ViewGroup>(R.id.rv_hot)
        waitFor("trending tags") { texts(hot).contains("开黑") }
        // The test taps the child at the position where the tag's text appears in the trending
        // list.
        hot.getChildAt(texts(hot).indexOf("开黑")).performClick()
        add.findViewById<View>(R.id.fl_add).performClick()
        val typed = open(add, EditTagActivity::class.java)
        typed.get().findViewById<EditText>(R.id.et_tag).setText("夜猫子")
        typed.get().findViewById<View>(R.id.fl_confirm).performClick()
        // The two controllers are not linked, so the typed tag screen's result intent is handed
        // back to the add screen by hand, with result code 100.
        shadowOf(add).receiveResult(Intent(add, EditTagActivity::class.java), 100, shadowOf(typed.get()).resultIntent)
        // Chosen tags are listed in the order they were added: trending first, then typed.
        assertEquals(listOf("开黑", "夜猫子"), texts(add.findViewById<View>(R.id.rv_already)))
        add.findViewById<View>(R.id.fl_confirm).performClick()
        // Tags are saved only when the add screen is confirmed, not when each is chosen.
        waitFor("both tags") { accounts.user(me).tags.values.toSet() == setOf("开黑", "夜猫子") }
        main.pause().resume()
        waitFor("my page's tags") { texts(chips).toSet() == setOf("开黑", "夜猫子", "  +  ") }

        val again = start(AddTagActivity::class.java)
        val mine = again.findViewById<android.view.ViewGroup>(R.id.rv_already)
        waitFor("my tags") { mine.childCount == 2 }
        // kept is the second tag, the one that should survive deleting the first.
        val kept = texts(mine)[1]
        // cancelled: nothing is deleted
        mine.getChildAt(0).performClick()
        idle()
        latestDialogView().findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        // After cancelling, the server still holds both tags.
        assertEquals(2, api.getMyProfile().blockingGet().data.tags.size)
        mine.getChildAt(0).performClick()
        idle()
        latestDialogView().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the deletion") { accounts.user(me).tags.values.toList() == listOf(kept) }
        // The list on screen drops the deleted chip too, not only the server.
        assertEquals(listOf(kept), texts(mine))
    }

    @Test
    fun theDataTabShowsTheProfileOnMyPageAndAnothers() {
        val other = signIn("资料")
        // This account is female (gender "0") with a birthday, constellation and city; the viewer
        // set up next is male in another city.
        api.changeProfile(mapOf("gender" to "0", "date_of_birth" to "2000-01-02", "sign" to "摩羯座", "location" to "北京")).blockingGet()
        signIn("看客")
        api.changeProfile(mapOf("gender" to "1", "location" to "杭州")).blockingGet()
        // The expected age is the current year minus the birth year 2000.
        val age = "${Calendar.getInstance().get(Calendar.YEAR) - 2000}"

        val (_, mine) = minePage()
        waitFor("my data") { texts(mine).containsAll(listOf("男", "杭州")) }
        val theirs = start(OtherUserProfileActivity::class.java, Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$other"))
        // The other user's page shows their id as 100000 plus the account id, so account 5 would
        // show 100005, along with gender, city, age and constellation.
        waitFor("their data") { texts(theirs).containsAll(listOf("${100000 + other}", "女", "北京", age, "摩羯座")) }
    }

    private fun card(server: String) {
        // Uses the first game in list "1" for the card.
        val game = api.getGamesList("1").blockingGet().data.first()
        // The card is posted for the account signed in last, under the given server name.
        api.postGameCard("1", "${game.id}", server, "acc", "卡名", "game_cards/c.png").blockingGet()
    }

    /** Posts a video; returns its id. */
    private fun video(title: String, status: Int, group: Int): String =
            (api.postVideoWithAt(mapOf("title" to title, "status" to "$status", "vod_id" to "vod-$title", "cover_image_id" to "c",
                    "cover_url" to "covers/$title.png", "viewer_group" to "$group"), arrayListOf()).blockingGet().data as Map<*, *>)["id"]
                    .let { (it as Number).toInt().toString() }

    @Test
    fun theGameCardTabListsMyCardsAndAnothersAndSharesOne() {
        // The other account's card is in one region; mine, posted after my sign-in, is in a
        // second, so each page must show only its owner's card.
        val other = signIn("卡友")
        card("一区")
        val friend = signIn("卡的好友")
        val me = signIn("我的卡")
        card("二区")
        // Only a friend appears in the share sheet.
        befriend(me, friend)
        val (main, page) = minePage()
        val tabs = page.findViewById<ViewPager>(R.id.vp_mine_new)
        // Page 1 of the profile pager is the game card tab.
        tabs.currentItem = 1
        waitFor("my card") { texts(page).contains("二区") }

        // share it to a friend: the card lands in the friend's chat, and the chat opens
        val cards = (tabs.adapter as FragmentStatePagerAdapter).getItem(1)
        // iv_edit on the first card row opens the share sheet.
        cards.requireView().findViewById<RecyclerView>(R.id.rv_match).getChildAt(0).findViewById<View>(R.id.iv_edit).performClick()
        idle()
        // The share sheet is a child fragment of the card tab, tagged "missile".
        val sheet = cards.childFragmentManager.findFragmentByTag("missile")!!.requireView()
        waitFor("my friends") { texts(sheet).contains("卡的好友") }
        // sdv_user1 is the first friend in the sheet, and the only friend here.
        sheet.findViewById<View>(R.id.sdv_user1).performClick()
        waitFor("the card in the friend's chat") { lastMessage(friend, me)?.contains("二区") == true }
        // Sharing also opens the chat with that friend.
        assertEquals("$friend", started(main.get())!!.getStringExtra("userId"))
        val theirs = start(OtherUserProfileActivity::class.java, Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$other"))
        theirs.findViewById<ViewPager>(R.id.vp_mine_new).currentItem = 1
        // The other user's page lists their card and never mine.
        waitFor("their card") { texts(theirs).contains("一区") && !texts(theirs).contains("二区") }
    }

    @Test
    fun theVideosTabListsWorksLikesPrivateAndDraftsAndATapPlays() {
        val other = signIn("视频友")
        // status 0 with viewer_group 3 is a public work in the sense of this test; the private
        // video uses group 1 and the draft status -1.
        val theirs = video("他的", 0, 3)
        val me = signIn("我的视频")
        val works = video("作品", 0, 3)
        video("私密", 0, 1)
        video("草稿", -1, 3)
        api.postStarVideo(theirs).blockingGet()
        actAs(other); api.postStarVideo(works).blockingGet(); actAs(me)

        val (main, page) = minePage()
        // Page 2 of the profile pager is the videos tab, whose own pager holds the four lists.
        page.findViewById<ViewPager>(R.id.vp_mine_new).currentItem = 2
        idle()
        val tabs = page.findViewById<ViewPager>(R.id.vp_video)
        // All four list fragments are fetched up front so each tab's view can be checked once that
        // tab is shown.
        val lists = (0..3).map { (tabs.adapter as FragmentStatePagerAdapter).getItem(it) }
        for (tab in 0..3) {
            tabs.currentItem = tab
            // Each of works, likes, private and drafts shows exactly one video.
            waitFor("tab $tab") { items(lists[tab].view) == 1 }
        }
        tabs.currentItem = 0
        val grid = lists[0].requireView().findViewById<RecyclerView>(R.id.rv_myvideolist)
        grid.getChildAt(0).performClick()
        // Tapping a work starts the player with that video's id in VID_ID.
        assertEquals(works, started(main.get())!!.getStringExtra("VID_ID"))

        // another user's works and likes
        val page2 = start(OtherUserProfileActivity::class.java, Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$other"))
        page2.findViewById<ViewPager>(R.id.vp_mine_new).currentItem = 2
        idle()
        val theirTabs = page2.findViewById<ViewPager>(R.id.vp_video)
        // Another user's page has only two video tabs, with no private or drafts tab.
        assertEquals(2, theirTabs.adapter!!.count)
        val theirWorks = (theirTabs.adapter as FragmentStatePagerAdapter).getItem(0)
        waitFor("their works") { items(theirWorks.view) == 1 }
        theirWorks.requireView().findViewById<RecyclerView>(R.id.rv_myvideolist).getChildAt(0).performClick()
        assertEquals(theirs, started(page2)!!.getStringExtra("VID_ID"))
        theirTabs.currentItem = 1
        val liked = (theirTabs.adapter as FragmentStatePagerAdapter).getItem(1)
        // Their likes tab shows the one work of mine that they liked.
        waitFor("their likes") { items(liked.view) == 1 }
    }

    @Test
    fun anotherUsersPageFollowsUnfollowsAndOpensTheChat() {
        val star = signIn("明星")
        api.postImages("albums/s.png").blockingGet()
        val me = signIn("路人")
        val page = Robolectric.buildActivity(OtherUserProfileActivity::class.java,
                Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$star")).setup()
        val view = page.get().window.decorView
        // The follower count starts at "0" since no one follows this account yet.
        waitFor("their page") { texts(view).contains("明星") && text(view, R.id.tv_follower_count) == "0" }
        val banner = view.findViewById<android.view.ViewGroup>(R.id.banner_video)
        // One album picture was posted, so the banner holds one page.
        waitFor("their album") { (banner.getChildAt(0) as ViewPager).adapter?.count == 1 }

        // the page loads the profile twice (on create and on resume); each answer sets the box
        waitFor("both profile answers") { ShadowLog.getLogsForTag("EEEEEE").count { it.msg == "---alias--" } >= 2 }
        val follow = view.findViewById<CheckBox>(R.id.cb_follow)
        follow.performClick()
        // The follow is checked on the server before the button's label.
        waitFor("the follow") { accounts.user(me).following == setOf(star) }
        assertEquals("已关注", follow.text.toString())
        page.pause().resume()
        // After reloading, the count reads 1 and the box stays checked.
        waitFor("their followers") { text(view, R.id.tv_follower_count) == "1" && follow.isChecked }
        // reloading the page sends follow again; the server keeps one follow
        assertEquals(1, api.getUserProfile("$star").blockingGet().data.followers_total)
        val (_, mine) = minePage()
        // My page's following count now reads 1 too.
        waitFor("my following") { text(mine, R.id.tv_follow_count) == "1" }

        follow.performClick()
        // A second tap on the same box unfollows.
        waitFor("the unfollow") { accounts.user(me).following.isEmpty() }
        page.pause().resume()
        waitFor("no followers") { text(view, R.id.tv_follower_count) == "0" && !follow.isChecked }

        view.findViewById<View>(R.id.tv_chat).performClick()
        val chat = started(page.get())!!
        // The chat button opens the chat screen with the other user's id in userId.
        assertEquals("privilin.com.peipei.ui.chat.ChatTestLayoutActivity" to "$star", chat.component!!.className to chat.getStringExtra("userId"))
    }

    @Test
    fun moreForAnotherUserSetsARemarkMutesBlacklistsReportsAndSharesTheirCard() {
        val other = signIn("原名")
        val friend = signIn("名片好友")
        val me = signIn("备注人")
        befriend(me, friend)
        val page = start(OtherUserProfileActivity::class.java, Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$other"))
        waitFor("their page") { texts(page).contains("原名") }
        page.findViewById<View>(R.id.iv_edit2).performClick()
        val more = open(page, OtherUserActivity::class.java).get()
        waitFor("the user") { texts(more).contains("原名") }

        more.findViewById<View>(R.id.fl_remark).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView, EditText::class.java).setText("老同学")
        // The positive button saves the remark typed into the dialog's EditText.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the remark") { toast() == "备注成功" }
        // The remark is stored under my account, keyed by the other user's id.
        assertEquals("老同学", accounts.user(me).aliases[other])
        // The more screen also sets a result carrying the new name for the page that opened it.
        assertEquals("老同学", shadowOf(more).resultIntent.getStringExtra("name"))
        // their page and my following list show the remark in place of the nickname
        val again = start(OtherUserProfileActivity::class.java, Intent(context, OtherUserProfileActivity::class.java).putExtra("USERID", "$other"))
        // Both the large and the small name show the remark.
        waitFor("the remark on their page") { text(again.window.decorView, R.id.tv_name) == "老同学" && text(again.window.decorView, R.id.tv_small_name) == "老同学" }

        val mute = more.findViewById<SwitchCompat>(R.id.sw_disturb)
        mute.performClick()
        // Mute adds the user to my server-side blocked set; tapping it again removes them.
        waitFor("muted") { accounts.user(me).blocked == setOf(other) && toast() == "已开启免打扰" }
        mute.performClick()
        waitFor("unmuted") { accounts.user(me).blocked.isEmpty() && toast() == "已关闭免打扰" }

        more.findViewById<View>(R.id.sw_blacklist).performClick()
        waitFor("blacklisted") { toast() == "已加入黑名单" }
        val blacklist = start(BlackListActivity::class.java)
        // The blacklist screen from settings lists the user by nickname.
        waitFor("settings' blacklist") { texts(blacklist).contains("原名") }

        more.findViewById<View>(R.id.fl_report).performClick()
        val report = started(more)!!
        // Reporting opens the abuse type screen for a user, with the user's id.
        assertEquals(listOf("privilin.com.peipei.ui.report.AbuseTypeActivity", "user", "$other"),
                listOf(report.component!!.className, report.getStringExtra("ABUSE_FOR_WHAT"), report.getStringExtra("ABUSE_FOR_WHAT_ID")))

        more.findViewById<View>(R.id.fl_share).performClick()
        idle()
        val sheet = more.supportFragmentManager.findFragmentByTag("share")!!.requireView()
        waitFor("my friends") { texts(sheet).contains("名片好友") }
        sheet.findViewById<View>(R.id.sdv_user1).performClick()
        // The shared card message shows the user's nickname, not the remark set earlier in this
        // test.
        waitFor("their card in the friend's chat") { lastMessage(friend, me) == "[个人名片]\n原名" }
        // Sending the card opens the chat with that friend.
        assertEquals("$friend", started(more)!!.getStringExtra("userId"))
    }

    @Test
    fun followersAndFollowingListTheirTotalsFollowFromARowAndOpenTheUser() {
        val a = signIn("甲")
        val b = signIn("乙")
        val me = signIn("我")
        api.followUsers("$a").blockingGet()
        api.remarkUser("$a", "阿甲").blockingGet()
        actAs(b); api.followUsers("$me").blockingGet()
        actAs(me)

        val (main, page) = minePage()
        page.findViewById<View>(R.id.tv_follow).performClick()
        val lists = open(main.get(), FollwersAndFocusActivity::class.java).get()
        val tabs = lists.findViewById<TabLayout>(R.id.tbl_connect)
        // Each tab title carries its total, following first and followers second.
        waitFor("the totals") { tabs.tabCount == 2 && tabs.getTabAt(0)!!.text == "关注 1" && tabs.getTabAt(1)!!.text == "粉丝 1" }
        val pager = lists.findViewById<ViewPager>(R.id.vp_connect)
        // The following list shows the remark in place of 甲's nickname.
        waitFor("the following list") { texts(pager).contains("阿甲") }
        pager.currentItem = 1
        waitFor("the followers list") { texts(pager).contains("乙") }
        // showing a tab again does not append its page again
        pager.currentItem = 0
        pager.currentItem = 1
        idle()
        // The two pages hold one row each; two items in all means switching tabs added no rows.
        assertEquals(2, items(pager))
        // binding the rows sent nothing: I still follow only 甲
        assertEquals(setOf(a), accounts.user(me).following)

        // fragments[1] is the followers page, in the order the tabs were shown.
        val followers = lists.supportFragmentManager.fragments[1].requireView().findViewById<RecyclerView>(R.id.rv_followers)
        val row = followers.getChildAt(0)
        row.findViewById<CheckBox>(R.id.cb_follow).performClick()
        waitFor("follow back") { accounts.user(me).following == setOf(a, b) }
        row.findViewById<CheckBox>(R.id.cb_follow).performClick()
        waitFor("unfollow") { accounts.user(me).following == setOf(a) }
        row.performClick()
        // Tapping the row opens that user's page with their id in USERID.
        assertEquals("$b", started(lists)!!.getStringExtra("USERID"))

        // another user's lists
        val theirs = start(FollwersAndFocusActivity::class.java, Intent(context, FollwersAndFocusActivity::class.java).putExtra("USERID", "$b"))
        val theirTabs = theirs.findViewById<TabLayout>(R.id.tbl_connect)
        waitFor("their totals") { theirTabs.tabCount == 2 && theirTabs.getTabAt(0)!!.text == "关注 1" && theirTabs.getTabAt(1)!!.text == "粉丝 0" }
        // 乙's following list shows my nickname.
        waitFor("whom they follow") { texts(theirs.findViewById<View>(R.id.vp_connect)).contains("我") }
    }

    @Test
    fun photosShowFullScreenSwipeAndSaveOne() {
        signIn("看图")
        // No result callback is set while the test uploads through OssServiceUtil itself.
        OssServiceUtil.getInstance().setResultCallBack(null)
        val (main, page) = minePage()
        // two album pictures, uploaded to the object store as the album screen uploads them
        OssServiceUtil.getInstance().init("peipei-assets", "http://oss-cn-shanghai.aliyuncs.com")
        for (i in 1..2) {
            OssServiceUtil.getInstance().asyncPutImage("albums/v$i.png", File(context.cacheDir, "v$i.png").apply { writeBytes(byteArrayOf(i.toByte())) }.path)
            // Each picture is posted to the album only after its object has reached the server.
            waitFor("upload $i") { server().`object`("peipei-assets", "albums/v$i.png") != null }
            api.postImages("albums/v$i.png").blockingGet()
        }
        // Reloading my page picks up the two new album pictures.
        main.pause().resume()
        val banner = page.findViewById<android.view.ViewGroup>(R.id.banner_video).getChildAt(0) as ViewPager
        waitFor("the album banner") { banner.adapter?.count == 2 }
        banner.getChildAt(0).performClick()
        val intent = started(main.get())!!
        // The viewer gets every album URL in the server's order, not just the tapped one.
        assertEquals(api.getMyAlbums().blockingGet().data.map { it.url }, intent.getStringArrayListExtra("MULTIPLE_PHOTO_URI"))
        val photos = Robolectric.buildActivity(MultiplePhotoViewActivity::class.java, intent).setup().get()
        val pager = photos.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        // The second picture, whose bytes are [2], is made current before saving.
        pager.currentItem = 1
        val album = java.io.ByteArrayOutputStream()
        // Bytes written to the first images row the app inserts into MediaStore go into album.
        shadowOf(context.contentResolver).registerOutputStream(android.net.Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), album)
        photos.findViewById<View>(R.id.download).performClick()
        assertEquals("保存成功", toast())
        // The saved bytes equal the second picture's, so the current page, not the first, is
        // saved.
        waitFor("the saved picture's bytes") { album.toByteArray().contentEquals(byteArrayOf(2)) }
    }
}
